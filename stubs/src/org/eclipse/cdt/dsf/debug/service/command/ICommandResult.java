/* Stand-in for CDT's org.eclipse.cdt.dsf.debug.service.command.ICommandResult (CDT is not served by any registry): the result of a debugger command. */
package org.eclipse.cdt.dsf.debug.service.command;

/**
 * The result of a command.
 */
public interface ICommandResult {
}
