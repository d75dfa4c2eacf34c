package com.fenvavio.dsfswv.views.helpers;

import com.fenvavio.dsfswv.views.master.ISwvTimerListener;

import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.debug.core.DebugPlugin;

/**
 * Timer event notifier version of safe runnable that uses safe runner to send
 * timer events to listeners.
 */
public class SwvTimerEventNotifier implements ISafeRunnable
{
    /**
     * These fields carry the current listener and call arguments into run(), which takes no
     * parameters, so calls to notifyTimerEvent must not overlap.
     */
    private ISwvTimerListener fListener;
    private ListenerList listenerList;
    private boolean manual;
    private long time;

    public SwvTimerEventNotifier(ListenerList listenerList)
    {
        this.listenerList = listenerList;
    }

    @Override
    public void handleException(Throwable exception)
    {
        DebugPlugin.log(exception);
    }

    /**
     * Notify all timer event listeners about timer update.
     * 
     * @param manual Whether to cause user interruption.
     * @param time Time at timer update.
     */
    public void notifyTimerEvent(boolean manual, long time)
    {
        this.time = time;
        this.manual = manual;
        Object[] listen = listenerList.getListeners();
        for (int i = 0; i < listen.length; i++)
        {
            fListener = ((ISwvTimerListener)listen[i]);
            // An exception from one listener is logged through handleException and the remaining
            // listeners are still notified.
            SafeRunner.run(this);
        }
        
        fListener = null;
    }

    @Override
    public void run() throws Exception
    {
        fListener.timerEventOccured(manual, time);
    }
}
