/* Stand-in for CDT's org.eclipse.cdt.dsf.service.AbstractDsfService (CDT is not served by any registry): base of the stand-in services. */
package org.eclipse.cdt.dsf.service;

import org.eclipse.cdt.dsf.concurrent.DsfExecutor;

/**
 * A service of one session. It is found by DsfServicesTracker once registered with
 * DsfSession.registerService.
 */
public abstract class AbstractDsfService implements IDsfService {

	private final DsfSession fSession;

	protected AbstractDsfService(DsfSession session) {
		fSession = session;
	}

	@Override
	public DsfExecutor getExecutor() {
		return fSession.getExecutor();
	}

	@Override
	public DsfSession getSession() {
		return fSession;
	}
}
