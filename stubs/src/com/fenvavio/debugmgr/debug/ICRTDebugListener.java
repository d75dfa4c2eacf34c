/* Stand-in for the maker's debug manager listener com.fenvavio.debugmgr.debug.ICRTDebugListener (the maker's plug-ins are served by no registry): told about debug events. */
package com.fenvavio.debugmgr.debug;

/**
 * Listener of debug events.
 */
public interface ICRTDebugListener {

	/**
	 * @param eventType 1 for a standard DebugEvent (source is that event), 2 for a context event
	 * @param detail the kind of the DebugEvent
	 * @param source the event
	 */
	void debugEventOccured(int eventType, int detail, Object source);
}
