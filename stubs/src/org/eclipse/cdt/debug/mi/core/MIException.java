/* Stand-in for CDT's legacy org.eclipse.cdt.debug.mi.core.MIException (CDT is not served by any registry): an error of a GDB/MI exchange. */
package org.eclipse.cdt.debug.mi.core;

/**
 * A GDB/MI error with an optional detail (log) message.
 */
public class MIException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String fLog;

	public MIException(String message) {
		this(message, null);
	}

	public MIException(String message, String log) {
		super(message);
		fLog = log;
	}

	/**
	 * @return the detail message, or null
	 */
	public String getLogMessage() {
		return fLog;
	}
}
