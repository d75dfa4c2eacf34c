/* Stand-in for CDT's org.eclipse.cdt.core.dom.ast.IQualifierType (CDT is not served by any registry):
 * a const and/or volatile type. */
package org.eclipse.cdt.core.dom.ast;

public interface IQualifierType extends IType
{
	/**
	 * @return the qualified type
	 */
	IType getType();

	boolean isConst();

	boolean isVolatile();
}
