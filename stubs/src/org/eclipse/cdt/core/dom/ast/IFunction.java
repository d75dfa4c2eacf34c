/* Stand-in for CDT's org.eclipse.cdt.core.dom.ast.IFunction (CDT is not served by any registry). */
package org.eclipse.cdt.core.dom.ast;

public interface IFunction extends IBinding
{
}
