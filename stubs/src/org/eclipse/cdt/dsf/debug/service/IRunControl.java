/* Stand-in for CDT's org.eclipse.cdt.dsf.debug.service.IRunControl (CDT is not served by any registry): the DSF service that runs and stops execution contexts. */
package org.eclipse.cdt.dsf.debug.service;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.datamodel.IDMEvent;
import org.eclipse.cdt.dsf.service.IDsfService;

/**
 * Run control of execution contexts.
 */
public interface IRunControl extends IDsfService {

	/**
	 * A context that runs and can be suspended.
	 */
	interface IExecutionDMContext extends IDMContext {
	}

	/**
	 * Dispatched when an execution context has exited.
	 */
	interface IExitedDMEvent extends IDMEvent<IExecutionDMContext> {
	}

	void canSuspend(IExecutionDMContext context, DataRequestMonitor<Boolean> rm);

	boolean isSuspended(IExecutionDMContext context);

	void suspend(IExecutionDMContext context, RequestMonitor rm);

	void resume(IExecutionDMContext context, RequestMonitor rm);
}
