/* Stand-in for CDT's org.eclipse.cdt.core.dom.ast.IEnumeration (CDT is not served by any registry). */
package org.eclipse.cdt.core.dom.ast;

public interface IEnumeration extends IBinding, IType
{
}
