/* Stand-in for CDT's org.eclipse.cdt.core.dom.ast.IVariable (CDT is not served by any registry). */
package org.eclipse.cdt.core.dom.ast;

public interface IVariable extends IBinding
{
	IType getType();
}
