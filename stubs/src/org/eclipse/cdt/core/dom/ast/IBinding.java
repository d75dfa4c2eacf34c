/* Stand-in for CDT's org.eclipse.cdt.core.dom.ast.IBinding (CDT is not served by any registry). */
package org.eclipse.cdt.core.dom.ast;

public interface IBinding
{
	String getName();

	IScope getScope() throws DOMException;
}
