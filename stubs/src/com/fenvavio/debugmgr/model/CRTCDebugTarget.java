/* Stand-in for the maker's com.fenvavio.debugmgr.model.CRTCDebugTarget (the maker's plug-ins are served by no registry): the debug target of the legacy CDI debugger, never created here. */
package com.fenvavio.debugmgr.model;

import org.eclipse.cdt.debug.core.model.ICDebugTarget;

/**
 * A CDI debug target.
 */
public abstract class CRTCDebugTarget implements ICDebugTarget {
}
