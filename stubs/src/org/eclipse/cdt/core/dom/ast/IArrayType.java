/* Stand-in for CDT's org.eclipse.cdt.core.dom.ast.IArrayType (CDT is not served by any registry). */
package org.eclipse.cdt.core.dom.ast;

public interface IArrayType extends IType
{
	/**
	 * @return the element type
	 */
	IType getType();

	/**
	 * @return the number of elements, or null when not given
	 */
	IValue getSize();
}
