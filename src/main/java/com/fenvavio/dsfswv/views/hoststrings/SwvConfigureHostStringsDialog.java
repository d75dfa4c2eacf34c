/*
 * Defines the host strings settings dialog: a group with a browsable XML file field and two text
 * fields, each identified by a key that validate and the view read back. The constructor registers
 * the dialog as its own validator, so a file path that does not exist on disk is rejected with a
 * message naming it.
 */
package com.fenvavio.dsfswv.views.hoststrings;

import com.fenvavio.dsfswv.views.dialog.SwvBaseConfigureDialog;
import com.fenvavio.dsfswv.views.helpers.SwvProperties;
import com.fenvavio.utils.dialogs.GadgetBrowse;
import com.fenvavio.utils.dialogs.GadgetData;
import com.fenvavio.utils.dialogs.GadgetGroup;
import com.fenvavio.utils.dialogs.GadgetText;
import com.fenvavio.utils.dialogs.IGadgetValidator;

import java.io.File;

import org.eclipse.swt.widgets.Shell;

public class SwvConfigureHostStringsDialog extends
		SwvBaseConfigureDialog implements IGadgetValidator {
    public static final String dialogTitle = "Configure Host Strings";
    public static final String dialogMessage = "Configuration settings for Host strings";
    public String defLocation;
	
	public SwvConfigureHostStringsDialog(Shell shell, SwvProperties data,
			String defLoc) {
		super(shell, data);
		defLocation = defLoc;
		// Registers this instance's validate method with the base dialog.
		addValidator(this);
	}

	@Override
	public GadgetData[] getDialogData() {
	    // hsFile and hsId are the property keys the view's traceConfigure reads. hsId and
	    // captureSize start from the stored properties, while the file field starts with an empty
	    // string and gets defLocation as its last argument.
	    GadgetData[] gadgetData = { 
	            new GadgetGroup("Host Strings settings"),
	            new GadgetBrowse("hsFile", "HostStrings file", "Host Strings XML definition file", new String[] { "*.xml", "*" }, new String(), defLocation),
	            new GadgetText("hsId", 2048, "Host Strings ID", properties.getProperty("hsId")),
	            new GadgetText("captureSize", 2048, "Capture buffer size", "Size of capture buffer (events)", properties.getProperty("captureSize")),
	            new GadgetGroup(),
	        };
	    return gadgetData;
	}

	@Override
	public String getDialogMessage() {
		return dialogMessage;
	}

	@Override
	public String getDialogTitle() {
		return dialogTitle;
	}

	@Override
	public String validate(GadgetData[] data) {
		 String value = getValue("hsFile", data);
		 //ensure it's valid
		 File f = new File(value);
		 // Returns the error text when the path is missing and null when it exists.
		 if( !f.exists())
		    return String.format("Cannot find HostStrings file %s", value);
		 return null;
	}
}
