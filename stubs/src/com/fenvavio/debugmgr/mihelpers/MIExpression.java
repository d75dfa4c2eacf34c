/* Stand-in for the maker's com.fenvavio.debugmgr.mihelpers.MIExpression (the maker's plug-ins are served by no registry): expression evaluation of the legacy CDI debugger, which has no GDB here. */
package com.fenvavio.debugmgr.mihelpers;

import org.eclipse.cdt.debug.mi.core.MIException;
import org.eclipse.cdt.debug.mi.core.MISession;

/**
 * Evaluates expressions in a CDI session. There is no GDB behind the stand-ins, so every
 * evaluation fails.
 */
public class MIExpression implements IMIExpression {

	private static final String NO_GDB = "no GDB in this stand-in"; //$NON-NLS-1$

	public MIExpression(MISession session) {
	}

	@Override
	public String evaluateExpression(String expression) throws MIException {
		throw new MIException(NO_GDB);
	}

	@Override
	public String getAddressOfExpression(String expression) throws MIException {
		throw new MIException(NO_GDB);
	}

	/**
	 * @return null: the type is unknown
	 */
	@Override
	public String getCType(String expression) {
		return null;
	}

	@Override
	public String getSizeOfExpression(String expression) throws MIException {
		throw new MIException(NO_GDB);
	}
}
