/* Stand-in for CDT's org.eclipse.cdt.core.dom.ast.IValue (CDT is not served by any registry). */
package org.eclipse.cdt.core.dom.ast;

public interface IValue
{
	/**
	 * @return the value, or null when it is not a known number
	 */
	Long numericalValue();
}
