/*
 * Configures the dynamic memory view by giving the base dialog its title, its message and one text
 * field for the capture buffer size, which starts from the "captureSize" property.
 */
package com.fenvavio.dsfswv.views.exptrace;

import com.fenvavio.dsfswv.views.dialog.SwvBaseConfigureDialog;
import com.fenvavio.dsfswv.views.helpers.SwvProperties;
import com.fenvavio.utils.dialogs.GadgetData;
import com.fenvavio.utils.dialogs.GadgetText;

import org.eclipse.swt.widgets.Shell;

public class SwvConfigureExpTraceDialog extends SwvBaseConfigureDialog
{
	/**
	 * Dialog title
	 */
	public static final String dialogTitle = "Configure Dynamic Memory";
	
	public SwvConfigureExpTraceDialog(Shell theParentShell, SwvProperties theProperties)
	{
		super(theParentShell, theProperties);
	}

	@Override
	public GadgetData[] getDialogData()
	{
		// Sized for exactly one field; adding another needs a larger array, or the next data[j++]
		// throws ArrayIndexOutOfBoundsException.
		GadgetData [] data = new GadgetData[1];
		
		int j=0;
		data[j++] = new GadgetText("captureSize", 2048, "Capture buffer size", "Size of capture buffer (events)",  properties.getProperty("captureSize"));
		
		return data;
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
