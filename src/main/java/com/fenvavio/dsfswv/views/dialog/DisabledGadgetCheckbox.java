/*
 * A checkbox gadget whose button is disabled as soon as its host is created, so its value shows
 * but cannot be changed.
 */
package com.fenvavio.dsfswv.views.dialog;

import com.fenvavio.utils.dialogs.GadgetCheckbox;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Widget;

/**
 * This class checkbox will be disabled.
 */
public class DisabledGadgetCheckbox extends GadgetCheckbox
{
    public DisabledGadgetCheckbox(String name, String key, String label, boolean defValue)
    {
        super(name, key, label, defValue);
    }

    /**
     * super.hostCreated is not called, so disabling the button is all this step does.
     */
    public void hostCreated(final Object host)
    {
        Widget w = getWidget();
        //disable it.
        if (w instanceof Button)
        {
            ((Button) w).setEnabled(false);
        }
    }
}
