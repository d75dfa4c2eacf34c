/* Stand-in for the maker's com.fenvavio.dsfdebug.dsf.override.CRTCommandFactory (the maker's plug-ins are served by no registry): the maker's MI command factory. */
package com.fenvavio.dsfdebug.dsf.override;

import org.eclipse.cdt.dsf.mi.service.command.CommandFactory;

/**
 * The command factory of the maker's GDB control; it adds nothing the callers use.
 */
public class CRTCommandFactory extends CommandFactory {
}
