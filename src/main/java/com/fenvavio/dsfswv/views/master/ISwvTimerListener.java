package com.fenvavio.dsfswv.views.master;

/**
 * Receives timer events, each carrying a state flag and a count.
 */
public interface ISwvTimerListener {

	void timerEventOccured(boolean state, long count);
}
