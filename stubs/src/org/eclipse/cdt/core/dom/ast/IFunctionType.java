/* Stand-in for CDT's org.eclipse.cdt.core.dom.ast.IFunctionType (CDT is not served by any registry). */
package org.eclipse.cdt.core.dom.ast;

public interface IFunctionType extends IType
{
	IType getReturnType();

	IType[] getParameterTypes();
}
