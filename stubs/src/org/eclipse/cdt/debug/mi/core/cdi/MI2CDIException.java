/* Stand-in for CDT's legacy org.eclipse.cdt.debug.mi.core.cdi.MI2CDIException (CDT is not served by any registry): a GDB/MI error passed on as a CDI error. */
package org.eclipse.cdt.debug.mi.core.cdi;

import org.eclipse.cdt.debug.core.cdi.CDIException;
import org.eclipse.cdt.debug.mi.core.MIException;

/**
 * A CDIException made from an MIException; the detail message is the MI log message.
 */
public class MI2CDIException extends CDIException {

	private static final long serialVersionUID = 1L;

	public MI2CDIException(MIException e) {
		super(e.getMessage(), e.getLogMessage());
	}
}
