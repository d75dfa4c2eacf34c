/* Stand-in for CDT's org.eclipse.cdt.dsf.debug.service.command.ICommandControl (CDT is not served by any registry): queues commands for the debugger. */
package org.eclipse.cdt.dsf.debug.service.command;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;

/**
 * Sends commands to the debugger.
 */
public interface ICommandControl {

	/**
	 * Queues a command; rm is completed with its result.
	 */
	<V extends ICommandResult> ICommandToken queueCommand(ICommand<V> command, DataRequestMonitor<V> rm);
}
