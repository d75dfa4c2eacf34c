package com.fenvavio.dsfswv.views.master;

/**
 * Receives timer events, each carrying whether it was forced and the current time in milliseconds.
 */
public interface ISwvTimerListener {

	void timerEventOccured(boolean force, long time);
}
