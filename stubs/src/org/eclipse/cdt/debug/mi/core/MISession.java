/* Stand-in for CDT's legacy org.eclipse.cdt.debug.mi.core.MISession (CDT is not served by any registry): a GDB/MI session of the CDI debugger, which is never started here. */
package org.eclipse.cdt.debug.mi.core;

import org.eclipse.cdt.debug.mi.core.command.CommandFactory;

/**
 * A GDB/MI session.
 */
public abstract class MISession {

	public abstract CommandFactory getCommandFactory();
}
