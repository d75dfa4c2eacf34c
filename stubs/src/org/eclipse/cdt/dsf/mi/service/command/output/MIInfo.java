/* Stand-in for CDT's org.eclipse.cdt.dsf.mi.service.command.output.MIInfo (CDT is not served by any registry): the result of an MI command. */
package org.eclipse.cdt.dsf.mi.service.command.output;

import org.eclipse.cdt.dsf.debug.service.command.ICommandResult;

/**
 * Result of an MI command.
 */
public class MIInfo implements ICommandResult {
}
