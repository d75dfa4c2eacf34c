/* Stand-in for CDT's org.eclipse.cdt.core.dom.ast.ICompositeType (CDT is not served by any registry):
 * a struct or union. */
package org.eclipse.cdt.core.dom.ast;

public interface ICompositeType extends IBinding, IType
{
	int k_struct = 1;
	int k_union = 2;

	/**
	 * @return k_struct or k_union
	 */
	int getKey();

	IField[] getFields();

	boolean isAnonymous();
}
