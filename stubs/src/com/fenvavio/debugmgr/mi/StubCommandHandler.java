/* Stand-in for the maker's com.fenvavio.debugmgr.mi.StubCommandHandler (the maker's plug-ins are served by no registry): the probe-side command handler of the legacy CDI debugger. */
package com.fenvavio.debugmgr.mi;

/**
 * Commands to the probe of a CDI launch.
 */
public class StubCommandHandler {

	/**
	 * @return the probe's licence capability: always 'r' (no licence), as the probe stand-in
	 *         reports
	 */
	public char getExtraCapabilities() {
		return 'r';
	}
}
