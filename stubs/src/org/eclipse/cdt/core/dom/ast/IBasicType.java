/* Stand-in for CDT's org.eclipse.cdt.core.dom.ast.IBasicType (CDT is not served by any registry):
 * toString() gives the type as written, e.g. "unsigned char". */
package org.eclipse.cdt.core.dom.ast;

public interface IBasicType extends IType
{
}
