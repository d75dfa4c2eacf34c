/* Stand-in for CDT's org.eclipse.cdt.core.dom.ast.IPointerType (CDT is not served by any registry). */
package org.eclipse.cdt.core.dom.ast;

public interface IPointerType extends IType
{
	/**
	 * @return the type pointed to
	 */
	IType getType();

	boolean isConst();

	boolean isVolatile();
}
