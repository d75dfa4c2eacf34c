/* Stand-in for CDT's org.eclipse.cdt.core.index.IIndex (CDT is not served by any registry): the
 * functions and global variables defined in a project's C sources. */
package org.eclipse.cdt.core.index;

import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IIndex
{
	int FIND_DEFINITIONS = 0x2;

	void acquireReadLock() throws InterruptedException;

	void releaseReadLock();

	/**
	 * @return the bindings with exactly this name, empty when there is none
	 */
	IIndexBinding[] findBindings(char[] name, IndexFilter filter, IProgressMonitor monitor) throws CoreException;

	/**
	 * @param flags FIND_DEFINITIONS
	 * @return the names of the binding the flags ask for
	 */
	IIndexName[] findNames(IBinding binding, int flags) throws CoreException;
}
