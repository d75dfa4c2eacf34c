/* Stand-in for CDT's org.eclipse.cdt.dsf.concurrent.Query (CDT is not served by any registry): runs an asynchronous DSF call on the executor and lets another thread wait for its result. */
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.core.runtime.CoreException;

/**
 * Submitted to a DSF executor; run() calls execute with a monitor whose completion completes
 * this future. A failed monitor makes get throw an ExecutionException whose cause is a
 * CoreException with the monitor's status.
 *
 * @param <V> type of the result
 */
public abstract class Query<V> extends DsfRunnable implements Future<V> {

	private final CompletableFuture<V> fFuture = new CompletableFuture<>();

	@Override
	public void run() {
		if (fFuture.isDone()) {
			return;
		}
		try {
			execute(new DataRequestMonitor<V>(Runnable::run) {
				@Override
				protected void handleCompleted() {
					if (isSuccess()) {
						fFuture.complete(getData());
					} else {
						fFuture.completeExceptionally(new CoreException(getStatus()));
					}
				}
			});
		} catch (RuntimeException e) {
			fFuture.completeExceptionally(e);
		}
	}

	/**
	 * Starts the asynchronous call; runs on the executor.
	 *
	 * @param rm to complete with the result
	 */
	protected abstract void execute(DataRequestMonitor<V> rm);

	@Override
	public V get() throws InterruptedException, ExecutionException {
		return fFuture.get();
	}

	@Override
	public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
		return fFuture.get(timeout, unit);
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		return fFuture.cancel(mayInterruptIfRunning);
	}

	@Override
	public boolean isCancelled() {
		return fFuture.isCancelled();
	}

	@Override
	public boolean isDone() {
		return fFuture.isDone();
	}
}
