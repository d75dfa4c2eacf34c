/* Stand-in for CDT's org.eclipse.cdt.dsf.concurrent.DataRequestMonitor (CDT is not served by any registry): a request monitor that carries a result. */
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.Executor;

/**
 * A request monitor with a result value.
 *
 * @param <V> type of the result
 */
public class DataRequestMonitor<V> extends RequestMonitor {

	private V fData;

	public DataRequestMonitor(Executor executor) {
		super(executor);
	}

	public synchronized void setData(V data) {
		fData = data;
	}

	public synchronized V getData() {
		return fData;
	}
}
