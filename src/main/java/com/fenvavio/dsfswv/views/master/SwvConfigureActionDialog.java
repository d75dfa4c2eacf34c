/*
 * Builds a gadget dialog that offers one radio button for each configure action, labelled with the
 * action's text and image, inside a titled "Trace type" group.
 */
package com.fenvavio.dsfswv.views.master;

import com.fenvavio.utils.dialogs.GadgetData;
import com.fenvavio.utils.dialogs.GadgetDialog;
import com.fenvavio.utils.dialogs.GadgetGroup;
import com.fenvavio.utils.dialogs.GadgetRadioButton;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Shell;

/**
 * A dialog to select the output trace type
 */
public class SwvConfigureActionDialog extends GadgetDialog {

	private static final String TITLE = "Configure Red Trace";
	private static final String MESSAGE = "Select the type of trace required";

	public SwvConfigureActionDialog(Shell shell,
			ArrayList<SwvConfigureActionInfo> actions) {
		super(shell, TITLE, MESSAGE);
		setData(getDialogData(actions));

	}

	private GadgetData[] getDialogData(
			ArrayList<SwvConfigureActionInfo> actions) {
		// There are two extra slots: index 0 holds the titled group and the last index holds an
		// untitled GadgetGroup. With three actions the array has five entries, and the radios sit
		// at 1 to 3.
		GadgetData[] tmp = new GadgetData[actions.size() + 2];

		tmp[0] = new GadgetGroup("Trace type");
		for (int i = 0; i < actions.size(); i++) {
			SwvConfigureActionInfo action = actions.get(i);
			tmp[i + 1] = new GadgetRadioButton(
					action.text,
					0,
					action.text,
					"Configure " + action.text,
					null,
					action.image);
		}
		tmp[actions.size() + 1] = new GadgetGroup();

		return tmp;
	}
}
