/* Stand-in for CDT's legacy org.eclipse.cdt.debug.mi.core.GDBProcess (CDT is not served by any registry): the GDB process of the CDI debugger, which is never started here. */
package org.eclipse.cdt.debug.mi.core;

import org.eclipse.cdt.debug.mi.core.cdi.model.Target;

/**
 * The GDB process of a CDI launch.
 */
public abstract class GDBProcess {

	public abstract Target getTarget();
}
