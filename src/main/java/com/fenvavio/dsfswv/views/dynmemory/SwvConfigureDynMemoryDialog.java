/*
 * Configuration dialog for the dynamic memory view. Its one text gadget is keyed "captureSize" and
 * starts from the stored "captureSize" property. SwvDynMemory.configure opens it and runs the
 * configure steps only when it closes with OK.
 */
package com.fenvavio.dsfswv.views.dynmemory;

import com.fenvavio.dsfswv.views.dialog.SwvBaseConfigureDialog;
import com.fenvavio.dsfswv.views.helpers.SwvProperties;
import com.fenvavio.utils.dialogs.GadgetData;
import com.fenvavio.utils.dialogs.GadgetText;

import org.eclipse.swt.widgets.Shell;

public class SwvConfigureDynMemoryDialog extends SwvBaseConfigureDialog {
	public static final String dialogTitle = "Configure Dynamic Memory";

	public SwvConfigureDynMemoryDialog(Shell parent, SwvProperties props) {
		super(parent, props);
	}

	@Override
	public GadgetData[] getDialogData() {
		// The array is rebuilt on each call, so the gadget always picks up the current property
		// value rather than one read when the dialog was created.
		return new GadgetData[] {
				new GadgetText("captureSize",
						2048,
						"Capture buffer size",
						"Size of capture buffer (events)",
						properties.getProperty("captureSize"))
		};
	}

	@Override
	public String getDialogMessage() {
		return dialogMessage;
	}

	@Override
	public String getDialogTitle() {
		return dialogTitle;
	}
}
