/* Stand-in for CDT's org.eclipse.cdt.core.dom.ast.ITypedef (CDT is not served by any registry). */
package org.eclipse.cdt.core.dom.ast;

public interface ITypedef extends IBinding, IType
{
	/**
	 * @return the type the typedef names
	 */
	IType getType();
}
