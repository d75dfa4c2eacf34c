/* Stand-in for CDT's org.eclipse.cdt.dsf.concurrent.DsfRunnable (CDT is not served by any registry): a runnable meant for a DSF executor. */
package org.eclipse.cdt.dsf.concurrent;

/**
 * A runnable that is run on a DSF executor.
 */
public abstract class DsfRunnable implements Runnable {
}
