/* Stand-in for CDT's org.eclipse.cdt.core.dom.ast.EScopeKind (CDT is not served by any registry):
 * file scope, and the scope of a struct's fields. */
package org.eclipse.cdt.core.dom.ast;

public enum EScopeKind
{
	eGlobal, eClassType
}
