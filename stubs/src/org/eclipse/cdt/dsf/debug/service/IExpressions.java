/* Stand-in for CDT's org.eclipse.cdt.dsf.debug.service.IExpressions (CDT is not served by any registry): the DSF service that makes expression contexts. */
package org.eclipse.cdt.dsf.debug.service;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.service.IDsfService;

/**
 * Expressions evaluated in a context.
 */
public interface IExpressions extends IDsfService {

	/**
	 * A context for one expression.
	 */
	interface IExpressionDMContext extends IDMContext {
		String getExpression();
	}

	IExpressionDMContext createExpression(IDMContext ctx, String expression);
}
