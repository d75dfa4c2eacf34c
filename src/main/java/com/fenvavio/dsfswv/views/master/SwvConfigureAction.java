package com.fenvavio.dsfswv.views.master;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Check-box entry for one item of the Configure drop-down menu
 */
public class SwvConfigureAction extends Action {

	SwvConfigureDropdownAction parentAction;

	SwvConfigureActionInfo cfg;

	ImageDescriptor baseImage;

	/**
	 * Prefixes the label with a numbered mnemonic; for example, text "Trace" with i 2 gives "&2.
	 * Trace".
	 */
	String getAcceleratorText(String text, int i) {
		StringBuilder sb = new StringBuilder();
		sb.append('&');
		sb.append(i);
		sb.append('.');
		sb.append(' ');
		sb.append(text);
		return sb.toString();
	}

	SwvConfigureAction(
	        SwvConfigureDropdownAction parentAction,
	        SwvConfigureActionInfo actionInfo, int i,
	        ImageDescriptor baseImage) {
		super(actionInfo.text, AS_CHECK_BOX);
		setText(getAcceleratorText(actionInfo.text, i));

		this.cfg = actionInfo;
		this.parentAction = parentAction;
		this.baseImage = baseImage;
	}

	public void run() {

		// Entries without a view part do nothing when selected.
		if (cfg.getPart() != null) {

			boolean ok = true;

			// Has a module already been configured ?
			SwvConfigureActionInfo configured = parentAction
			        .getConfiguredAction();

			// Only one module may be configured at a time, so a different checked entry must be
			// terminated first.
			if (configured != null) {

				// ... and it isn't the same as the one being selected
				if (!configured.equals(cfg)) {

					// ... terminate the existing one
					ok = parentAction.terminateAction(configured);
				}
			}

			// If the user declines to terminate the other module, the entry and the drop-down icon
			// stay unchanged.
			if (ok) {

				// A check the menu gave this entry is stored in cfg.checked, which only the
				// drop-down's terminate clears. The check mark and icon follow cfg.checked.
				if (isChecked())
					cfg.checked = true;
				setChecked(cfg.checked);
				if (cfg.checked)
					parentAction.setImageDescriptor(this.getImageDescriptor());
				else
					parentAction.setImageDescriptor(baseImage);

			}
		}
	}
}
