/* Stand-in for CDT's org.eclipse.cdt.core.CCorePlugin (CDT is not served by any registry): only the
 * index manager, which answers from a plain scan of the projects' C sources. */
package org.eclipse.cdt.core;

import com.fenvavio.dsfswv.stubs.cdt.SourceIndexManager;

import org.eclipse.cdt.core.index.IIndexManager;

public class CCorePlugin
{
	private CCorePlugin()
	{
	}

	/**
	 * @return the index manager
	 */
	public static IIndexManager getIndexManager()
	{
		return SourceIndexManager.getDefault();
	}
}
