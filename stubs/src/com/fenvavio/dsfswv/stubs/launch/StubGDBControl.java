/* Stand-in for the GDB command control of a DSF-GDB session (CDT is not served by any registry): there is no GDB, so every command fails. */
package com.fenvavio.dsfswv.stubs.launch;

import com.fenvavio.dsfdebug.dsf.override.CRTCommandFactory;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.debug.service.command.ICommand;
import org.eclipse.cdt.dsf.debug.service.command.ICommandResult;
import org.eclipse.cdt.dsf.debug.service.command.ICommandToken;
import org.eclipse.cdt.dsf.gdb.service.command.IGDBControl;
import org.eclipse.cdt.dsf.mi.service.command.CommandFactory;
import org.eclipse.cdt.dsf.service.AbstractDsfService;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.Status;

/**
 * Command control of the stand-in session. Its factory is the maker's CRTCommandFactory; there is
 * no GDB to run the commands.
 */
public class StubGDBControl extends AbstractDsfService implements IGDBControl {

	private final CommandFactory fCommandFactory = new CRTCommandFactory();

	public StubGDBControl(DsfSession session) {
		super(session);
	}

	@Override
	public CommandFactory getCommandFactory() {
		return fCommandFactory;
	}

	/**
	 * Completes rm at once with an error status.
	 *
	 * @return null: nothing is queued
	 */
	@Override
	public <V extends ICommandResult> ICommandToken queueCommand(ICommand<V> command, DataRequestMonitor<V> rm) {
		rm.setStatus(Status.error("no GDB in this stand-in: " + command)); //$NON-NLS-1$
		rm.done();
		return null;
	}
}
