/* Stand-in for CDT's org.eclipse.cdt.dsf.concurrent.DsfExecutor (CDT is not served by any registry): the executor a DSF session and its services run on. */
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.ScheduledExecutorService;

/**
 * The single-threaded executor of a DSF session.
 */
public interface DsfExecutor extends ScheduledExecutorService {
}
