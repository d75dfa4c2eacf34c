/* Stand-in for CDT's org.eclipse.cdt.dsf.debug.service.command.ICommand (CDT is not served by any registry): a debugger command. */
package org.eclipse.cdt.dsf.debug.service.command;

/**
 * A command for the debugger.
 *
 * @param <V> type of its result
 */
public interface ICommand<V extends ICommandResult> {
}
