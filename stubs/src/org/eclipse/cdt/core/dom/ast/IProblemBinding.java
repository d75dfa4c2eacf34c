/* Stand-in for CDT's org.eclipse.cdt.core.dom.ast.IProblemBinding (CDT is not served by any registry). */
package org.eclipse.cdt.core.dom.ast;

public interface IProblemBinding extends IBinding, IType
{
}
