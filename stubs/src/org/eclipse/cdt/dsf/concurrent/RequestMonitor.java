/* Stand-in for CDT's org.eclipse.cdt.dsf.concurrent.RequestMonitor (CDT is not served by any registry): the callback an asynchronous DSF call completes. */
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.Executor;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Completed by an asynchronous call with done(); handleCompleted then runs on the monitor's
 * executor.
 */
public class RequestMonitor {

	private final Executor fExecutor;
	private IStatus fStatus = Status.OK_STATUS;

	/**
	 * @param executor runs handleCompleted
	 */
	public RequestMonitor(Executor executor) {
		fExecutor = executor;
	}

	public synchronized void setStatus(IStatus status) {
		fStatus = status;
	}

	public synchronized IStatus getStatus() {
		return fStatus;
	}

	public boolean isSuccess() {
		return getStatus().isOK();
	}

	/**
	 * Marks the request as finished.
	 */
	public void done() {
		fExecutor.execute(this::handleCompleted);
	}

	/**
	 * Called on the executor once the request is done; does nothing by default.
	 */
	protected void handleCompleted() {
	}
}
