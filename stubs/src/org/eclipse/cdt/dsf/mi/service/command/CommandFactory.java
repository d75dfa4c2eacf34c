/* Stand-in for CDT's org.eclipse.cdt.dsf.mi.service.command.CommandFactory (CDT is not served by any registry): makes MI commands. */
package org.eclipse.cdt.dsf.mi.service.command;

import org.eclipse.cdt.dsf.debug.service.IExpressions.IExpressionDMContext;
import org.eclipse.cdt.dsf.debug.service.command.ICommand;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarCreateInfo;

/**
 * Makes the MI commands queued with an IGDBControl.
 */
public class CommandFactory {

	/**
	 * @return the -var-create command for the expression; its toString is the MI command line
	 */
	public ICommand<MIVarCreateInfo> createMIVarCreate(IExpressionDMContext ctx, final String expression) {
		return new ICommand<MIVarCreateInfo>() {
			@Override
			public String toString() {
				return "-var-create - * " + expression; //$NON-NLS-1$
			}
		};
	}
}
