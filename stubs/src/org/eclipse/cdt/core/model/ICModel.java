/* Stand-in for CDT's org.eclipse.cdt.core.model.ICModel (CDT is not served by any registry). */
package org.eclipse.cdt.core.model;

public interface ICModel
{
	/**
	 * @return the C project of that name, or null
	 */
	ICProject getCProject(String name);
}
