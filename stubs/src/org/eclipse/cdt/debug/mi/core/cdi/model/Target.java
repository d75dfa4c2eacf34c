/* Stand-in for CDT's legacy org.eclipse.cdt.debug.mi.core.cdi.model.Target (CDT is not served by any registry): the CDI target of a GDB/MI session, which is never started here. */
package org.eclipse.cdt.debug.mi.core.cdi.model;

import org.eclipse.cdt.debug.mi.core.MISession;

/**
 * A CDI target.
 */
public abstract class Target {

	public abstract MISession getMISession();
}
