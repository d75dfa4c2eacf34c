/* Stand-in for CDT's org.eclipse.cdt.dsf.gdb.service.command.IGDBControl (CDT is not served by any registry): the DSF service that talks to GDB. */
package org.eclipse.cdt.dsf.gdb.service.command;

import org.eclipse.cdt.dsf.debug.service.command.ICommandControl;
import org.eclipse.cdt.dsf.mi.service.command.CommandFactory;
import org.eclipse.cdt.dsf.service.IDsfService;

/**
 * Command control of a GDB session.
 */
public interface IGDBControl extends ICommandControl, IDsfService {

	/**
	 * @return the factory of the MI commands this control queues
	 */
	CommandFactory getCommandFactory();
}
