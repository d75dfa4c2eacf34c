/* Stand-in for CDT's org.eclipse.cdt.dsf.debug.service.command.ICommandToken (CDT is not served by any registry): stands for a queued command. */
package org.eclipse.cdt.dsf.debug.service.command;

/**
 * A queued command.
 */
public interface ICommandToken {
}
