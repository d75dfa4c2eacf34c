/* Stand-in for CDT's legacy org.eclipse.cdt.debug.mi.core.command.CommandFactory (CDT is not served by any registry): the MI command factory of the CDI debugger, which is never started here. */
package org.eclipse.cdt.debug.mi.core.command;

/**
 * Makes the MI commands of a CDI session.
 */
public class CommandFactory {
}
