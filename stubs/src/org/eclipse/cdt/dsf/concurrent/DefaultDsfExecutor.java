/* Stand-in for CDT's org.eclipse.cdt.dsf.concurrent.DefaultDsfExecutor (CDT is not served by any registry): a single daemon thread. */
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A DSF executor with one daemon thread. The thread ends when idle and is started again on
 * demand, so the executor needs no shutdown when its session ends.
 */
public class DefaultDsfExecutor extends ScheduledThreadPoolExecutor implements DsfExecutor {

	public DefaultDsfExecutor(String name) {
		super(1, r -> {
			Thread thread = new Thread(r, name);
			thread.setDaemon(true);
			return thread;
		});
		setKeepAliveTime(30, TimeUnit.SECONDS);
		allowCoreThreadTimeOut(true);
	}
}
