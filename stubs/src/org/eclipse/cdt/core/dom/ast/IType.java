/* Stand-in for CDT's org.eclipse.cdt.core.dom.ast.IType (CDT is not served by any registry): the
 * common type of all C types. */
package org.eclipse.cdt.core.dom.ast;

public interface IType
{
}
