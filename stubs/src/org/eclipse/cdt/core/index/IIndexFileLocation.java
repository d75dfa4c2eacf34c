/* Stand-in for CDT's org.eclipse.cdt.core.index.IIndexFileLocation (CDT is not served by any registry). */
package org.eclipse.cdt.core.index;

public interface IIndexFileLocation
{
	/**
	 * @return the workspace path of the file, e.g. "/project/src/main.c"
	 */
	String getFullPath();
}
