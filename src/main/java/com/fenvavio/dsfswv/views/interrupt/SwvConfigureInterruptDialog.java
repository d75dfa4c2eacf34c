/*
 * Builds the settings dialog for interrupt statistics. The base dialog takes the shell and the
 * property set. This subclass supplies the title, the message and the list of gadgets, each seeded
 * from the current property values.
 */
package com.fenvavio.dsfswv.views.interrupt;

import com.fenvavio.dsfswv.views.dialog.DisabledGadgetCheckbox;
import com.fenvavio.dsfswv.views.dialog.GroupCheckbox;
import com.fenvavio.dsfswv.views.dialog.SwvBaseConfigureDialog;
import com.fenvavio.dsfswv.views.helpers.SwvProperties;
import com.fenvavio.utils.dialogs.GadgetCheckbox;
import com.fenvavio.utils.dialogs.GadgetData;
import com.fenvavio.utils.dialogs.GadgetGroup;
import com.fenvavio.utils.dialogs.GadgetText;

import org.eclipse.swt.widgets.Shell;

public class SwvConfigureInterruptDialog extends SwvBaseConfigureDialog
{
    /**
     * Public constants, so the same title and message text can be read without building a dialog.
     */
    public static final String dialogTitle   = "Configure Interrupt Trace";
    public static final String dialogMessage = "Configuration settings for Interrupt Trace";

    public SwvConfigureInterruptDialog(Shell shell, SwvProperties props)
    {
        super(shell, props);
    }

    @Override
    public GadgetData[] getDialogData()
    {
        // The group is handed to the "itFlag" group checkbox and is also placed in the list right
        // after it, so that checkbox is tied to this group.
        GadgetGroup g = new GadgetGroup("Interrupt trace settings");

        // Each gadget gets a property key, a label, a tooltip and an initial value read from the
        // properties under that same key. The list order is the order in which the gadgets are
        // given to the base dialog.
        return new GadgetData[] {                
                               new DisabledGadgetCheckbox("isFlag", "Collect interrupt statistics", "Enable interrupt statistcs collection", properties.getBooleanProperty("isFlag")),
                               new GadgetCheckbox("timestamps", "Enable timestamps", "Enable timestamping (required for interrupt statistics)", properties.getBooleanProperty("timestamps")),
                               new GroupCheckbox("itFlag", "Collect interrupt trace", "Enable interrupt trace collection", properties.getBooleanProperty("itFlag"), g),
                               g,
                               new GadgetText("captureSize", 2048, "Capture buffer size", "Size of capture buffer (events)", properties.getProperty("captureSize")),
                               new GadgetGroup()
                               };
    }

    @Override
    public String getDialogMessage()
    {
        return dialogMessage;
    }

    @Override
    public String getDialogTitle()
    {
        return dialogTitle;
    }

}
