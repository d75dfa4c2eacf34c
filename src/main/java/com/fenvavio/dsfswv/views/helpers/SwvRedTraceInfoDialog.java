package com.fenvavio.dsfswv.views.helpers;

import com.fenvavio.dsfswv.Activator;
import com.fenvavio.utils.dialogs.GadgetData;
import com.fenvavio.utils.dialogs.GadgetDialog;
import com.fenvavio.utils.dialogs.GadgetLink;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Version;

/**
 * Class for SWV Version information dialog. This is the normal Trace
 * view info page.
 */
public class SwvRedTraceInfoDialog extends GadgetDialog
{
    /**
     * Title for SWV Information dialog.
     */
    private final static String dialogTitle =
        Messages.getString("AbstractRedTraceInfoDialog.1"); //$NON-NLS-1$
    /**
     * Subtitle for SWV Information dialog.
     */
    private final static String dialogSubtitle =
        Messages.getString("AbstractRedTraceInfoDialog.2"); //$NON-NLS-1$

    /**
     * Dialog items.
     */
    private final static String dialogInfo =
        Messages.getString("AbstractRedTraceInfoDialog.3"); //$NON-NLS-1$
    
    /**
     * Format string for Red Trace tab version.
     */
    private final static String redTraceInfo =
        Messages.getString("AbstractRedTraceInfoDialog.4"); //$NON-NLS-1$

    /**
     * Constructor for SwvRedTraceInfoDialog.
     * 
     * @param parentShell Parent shell that is passed up to super class.
     */
    public SwvRedTraceInfoDialog(Shell parentShell)
    {
        super(parentShell, dialogTitle, dialogSubtitle);

        // The dialog content is built once here, from the plugin bundle version.
        setData(getDialogData(null, 0));
    }

    /**
     * Get version information items.
     * 
     * @param revision Revision string.
     * @param numCores Number of cores present.
     * @return Returns gadget data array holding the version information link.
     */
    private GadgetData[] getDialogData(String revision, int numCores)
    {
        // Version number is used for primary information content.
        Version version = Activator.getDefault().getBundle().getVersion();
        // The AbstractRedTraceInfoDialog.4 message must take four arguments in order: major, minor
        // and micro numbers, then the qualifier string.
        String primaryText = String.format(redTraceInfo,
            version.getMajor(), version.getMinor(), version.getMicro(), version.getQualifier());

        Listener clickListener = new Listener() {
            @Override
            public void handleEvent(Event event) {
                // event.text is the target of the clicked link, handed to the operating system's
                // default program.
                Program.launch(event.text);
            }
        };

        GadgetData[] data = new GadgetData[1];
        // The version text is inserted into the AbstractRedTraceInfoDialog.3 message as its single
        // argument.
        data[0] = new GadgetLink(SWT.NONE, null, String.format(dialogInfo, primaryText), clickListener);

        return data;
    }

    /**
     * Override to provide sole button at bottom of dialog.
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        // Only a Close button, carrying OK_ID and set as default, so Enter closes the dialog.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
    }
}
