/* Stand-in for CDT's org.eclipse.cdt.core.index.IndexFilter (CDT is not served by any registry):
 * only the filter that accepts everything. */
package org.eclipse.cdt.core.index;

public class IndexFilter
{
	public static final IndexFilter ALL = new IndexFilter();

	protected IndexFilter()
	{
	}
}
