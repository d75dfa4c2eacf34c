/* Stand-in for CDT's org.eclipse.cdt.core.dom.ast.IScope (CDT is not served by any registry). */
package org.eclipse.cdt.core.dom.ast;

public interface IScope
{
	EScopeKind getKind();
}
