/* Stand-in for the expressions service of a DSF-GDB session (CDT is not served by any registry): makes expression contexts. */
package com.fenvavio.dsfswv.stubs.launch;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.IExpressions;
import org.eclipse.cdt.dsf.service.AbstractDsfService;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.PlatformObject;

/**
 * Expressions service of the stand-in session.
 */
public class StubExpressions extends AbstractDsfService implements IExpressions {

	public StubExpressions(DsfSession session) {
		super(session);
	}

	/**
	 * @param ctx parent of the new context; may be null
	 */
	@Override
	public IExpressionDMContext createExpression(IDMContext ctx, String expression) {
		return new ExpressionDMContext(ctx, expression);
	}

	private final class ExpressionDMContext extends PlatformObject implements IExpressionDMContext {

		private final IDMContext fParent;
		private final String fExpression;

		ExpressionDMContext(IDMContext parent, String expression) {
			fParent = parent;
			fExpression = expression;
		}

		@Override
		public String getSessionId() {
			return getSession().getId();
		}

		@Override
		public IDMContext[] getParents() {
			return fParent == null ? new IDMContext[0] : new IDMContext[] { fParent };
		}

		@Override
		public String getExpression() {
			return fExpression;
		}
	}
}
