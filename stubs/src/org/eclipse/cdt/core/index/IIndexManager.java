/* Stand-in for CDT's org.eclipse.cdt.core.index.IIndexManager (CDT is not served by any registry). */
package org.eclipse.cdt.core.index;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.runtime.CoreException;

public interface IIndexManager
{
	/** Also searches the projects the project references. */
	int ADD_DEPENDENCIES = 0x1;

	IIndex getIndex(ICProject project) throws CoreException;

	IIndex getIndex(ICProject project, int options) throws CoreException;
}
