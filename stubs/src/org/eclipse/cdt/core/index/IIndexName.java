/* Stand-in for CDT's org.eclipse.cdt.core.index.IIndexName (CDT is not served by any registry): where
 * a name stands in a source file. */
package org.eclipse.cdt.core.index;

import org.eclipse.cdt.core.dom.ast.IASTFileLocation;
import org.eclipse.core.runtime.CoreException;

public interface IIndexName
{
	IIndexFile getFile() throws CoreException;

	IASTFileLocation getFileLocation();
}
