/*
 * Shows the target's core clock in a combo, with a button that asks the target for it, and passes
 * clock text to a SampleRatesGadget listener. The query posts a SwvRequestBaudRateAndConnect
 * packet through the target's SWV manager and reads coreClock back, or gives 0 on failure. The
 * constructor queries when the value is null or "-1", and refresh queries when the value is not a
 * nonnegative number. The button always re-queries. Events from the combo, and a deferred call
 * after the host is created, send the combo text to the listener's clockChanged.
 */
package com.fenvavio.dsfswv.views.dialog;

import com.fenvavio.debugcommon.swv.SwvException;
import com.fenvavio.dsfswv.controller.AbstractSwvTarget;
import com.fenvavio.dsfswv.packets.SwvRequestBaudRateAndConnect;
import com.fenvavio.utils.dialogs.GadgetButtonField;
import com.fenvavio.utils.dialogs.GadgetDialog;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Widget;

/**
 * This class provides detection of the target's core clock speed.
 * Works with SampleRatesGadget.
 */
public class DetectGadget extends GadgetButtonField
{
    private static final String BUTTON_LABEL = Messages.getString("DetectGadget.0");  //$NON-NLS-1$
    /**
     * Set through setClockListener; while it is null, clock changes are not forwarded.
     */
    SampleRatesGadget listener;
    protected AbstractSwvTarget fTarget;

    public DetectGadget(String name, String key, String label, String value, AbstractSwvTarget target)
    {
        super(name, 8, key, label, BUTTON_LABEL, null);
        fTarget = target;
        // Only null or the literal "-1" triggers a query here; any other text, even text that is
        // not a number, is kept until refresh.
        if (value == null || "-1".equals(value)) //$NON-NLS-1$
            value = Integer.toString(getClockSpeed());
        setValue(value);
    }

    public int getClockSpeed()
    {
        int speed = 0; 

        try
        {
            // Post a message to the controller.
            SwvRequestBaudRateAndConnect swvPacket = new SwvRequestBaudRateAndConnect(SwvRequestBaudRateAndConnect.GET_BAUD_AND_CLOCK, 0);
            // coreClock is read as soon as post returns, with no wait in this method.
            swvPacket.post(fTarget.getSwvManager());
            speed = swvPacket.coreClock;
        }
        catch (SwvException e)
        {
            GadgetDialog d = (GadgetDialog)getHost();
            // The host is a GadgetDialog once the dialog exists. During construction there is none
            // yet, and only the 0 speed reports the failure. The error text is trimmed before it is
            // shown.
            if (d != null)
                d.setErrorMessage(e.getMessage().trim());        
        }    
        
        return speed;
    }

    public void handleGadgetEvent(Event event)
    {
        super.handleGadgetEvent(event);
        Widget w = event.widget;
         
        // A button click re-queries the target and writes the result into the combo; an event from
        // the combo forwards its text to the listener.
        if( w instanceof Button ){
            updateClock();
        }
        else if( w instanceof CCombo ){
            updateListener();
        }
    }

    protected void hostCreated(Object host)
    {       
        super.hostCreated(host);
        
        // asyncExec runs the first listener update later, on the UI thread, after this method has
        // returned, so the listener gets the combo's initial text.
        final Display d = getWidget().getDisplay();
        Runnable r = new Runnable()
        {
            public void run()
            {
                if (listener != null)
                {
                    CCombo c = (CCombo)getWidget();
                    String value = c.getText();
                    listener.clockChanged(value);
                }
            }
        };
        
        d.asyncExec(r);
    }
    
    public void refresh()
    {
        String value = getValue();
        int speed = -1;
        try
        {
            // Integer.decode accepts decimal, 0x hex and leading-zero octal, e.g. "0x10" gives 16;
            // anything else falls back to -1.
            speed = Integer.decode(value);
        }
        catch (NumberFormatException e)
        {
            speed = -1;
        }
        // If no valid speed is set, ask the target for its clock.
        if (speed < 0)
        {
            speed = getClockSpeed();
        }
        
        // The value is written back in decimal, so "0x10" is stored as "16", and a failed query
        // stores "0".
        setValue(Integer.toString(speed));
        
        super.refresh();
    }
    
    public void setClockListener(SampleRatesGadget l)
    {
        listener = l;
    }
    
    public void setValue(String string)
    {
        super.setValue(string);
    }

    private void updateClock()
    {
        int coreClock = getClockSpeed();
        // Unlike refresh, this always queries and overwrites the text, even with 0 when the query
        // fails.
        setText(Integer.toString(coreClock));
    }

    private void updateListener()
    {
        if( listener != null ){
            CCombo c = (CCombo)getWidget();
            String value = c.getText();
            listener.clockChanged(value);
        }
    }
}
