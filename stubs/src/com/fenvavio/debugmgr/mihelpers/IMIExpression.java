/* Stand-in for the maker's com.fenvavio.debugmgr.mihelpers.IMIExpression (the maker's plug-ins are served by no registry): evaluates expressions through GDB/MI. */
package com.fenvavio.debugmgr.mihelpers;

import org.eclipse.cdt.debug.mi.core.MIException;

/**
 * Expression evaluation through GDB/MI.
 */
public interface IMIExpression {

	String evaluateExpression(String expression) throws MIException;

	String getAddressOfExpression(String expression) throws MIException;

	String getCType(String expression);

	String getSizeOfExpression(String expression) throws MIException;
}
