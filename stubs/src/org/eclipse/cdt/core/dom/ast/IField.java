/* Stand-in for CDT's org.eclipse.cdt.core.dom.ast.IField (CDT is not served by any registry). */
package org.eclipse.cdt.core.dom.ast;

public interface IField extends IVariable
{
}
