/*
 * Adds a button beside a combo field that switches the combo between enabled and disabled.
 */
package com.fenvavio.dsfswv.views.dialog;

import com.fenvavio.utils.dialogs.GadgetButtonField;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Event;

/**
 * This class deals with the gadget button.
 */
public class CollectionRateGadget extends GadgetButtonField
{
    private static final String BUTTON_LABEL = Messages.getString("CollectionRateGadget.0"); //$NON-NLS-1$

    public CollectionRateGadget(String name, String key, String label, String toolTipText)
    {
        super(name, 32, key, label, BUTTON_LABEL, toolTipText);
    }

    public void handleGadgetEvent(Event event)
    {
        super.handleGadgetEvent(event);
        
        // A Modify event goes only to the base handler; every other event type toggles the combo.
        if( event.type == SWT.Modify)
            return;
        
        // Toggle the rate field; reset it to 0 when disabling it
        
        CCombo  c = (CCombo)getWidget();        
        boolean bValue = c.getEnabled();
        
        // Disabling first sets the text to 0, e.g. a rate of 100 becomes a greyed-out 0; enabling
        // keeps the current text.
        if (bValue == true) {
          setText(Integer.toString(0));
        }
        c.setEnabled(!bValue);
    }
}
