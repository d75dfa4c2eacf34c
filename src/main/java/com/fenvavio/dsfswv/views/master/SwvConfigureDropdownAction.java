/*
 * Serves as both a toolbar action and its own menu creator. It keeps one SwvConfigureActionInfo
 * for each added view part item, rebuilds a check-box menu of them each time the drop-down opens,
 * and terminates any checked entries when clicked directly. The checked flags on the infos are the
 * shared state: SwvConfigureAction sets them, and terminateAction and terminate clear them. The
 * first image set on this action is kept as baseImage and restored on termination.
 */
package com.fenvavio.dsfswv.views.master;

import com.fenvavio.dsfswv.views.helpers.AbstractSwvViewParent;
import com.fenvavio.dsfswv.views.helpers.SwvViewPartItem;
import com.fenvavio.utils.general.Reporter;

import java.util.ArrayList;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

/**
 * Base action class for Configure menu.
 * 
 */
public class SwvConfigureDropdownAction extends Action implements IMenuCreator {
	private AbstractSwvViewParent	parent;
	private ArrayList<SwvConfigureActionInfo> actions;
	private ImageDescriptor baseImage;
	/**
	 * Holds the menu from the latest getMenu(Control) call; it is disposed before a new one is
	 * built and on dispose.
	 */
	private Menu fMenu;


	/**
	 * Constructor
	 */
	public SwvConfigureDropdownAction(AbstractSwvViewParent parent, String title) {

		super(title);
		this.parent = parent;

		setMenuCreator(this);

		actions = new ArrayList<SwvConfigureActionInfo>();

	}

	protected void addActionToMenu(Menu parent, Action action) {
		ActionContributionItem item = new ActionContributionItem(action);
		// An index of -1 appends the item at the end of the menu.
		item.fill(parent, -1);
	}

	public void addItem(SwvViewPartItem item) {
		SwvConfigureActionInfo info = new SwvConfigureActionInfo(item);
		actions.add(info);
	}

	void clear() {
		dispose();
	}

	public void dispose() {
		if (fMenu != null) {
			fMenu.dispose();
			fMenu = null;
		}
	}

	/**
	 * Returns the first checked info, or null when none is checked.
	 */
	public SwvConfigureActionInfo getConfiguredAction() {
		for (SwvConfigureActionInfo info : actions) {
			if (info.checked)
				return info;
		}
		return null;
	}

	public Menu getMenu(Control parent) {
		// Numbers the entries from 1 for the "&N. " accelerator prefix.
		int i = 1;

		if (fMenu != null) {
			fMenu.dispose();
		}

		fMenu = new Menu(parent);

		for (SwvConfigureActionInfo info : actions) {
			Action action = new SwvConfigureAction(this, info, i++, baseImage);
			action.setChecked(info.checked);
			action.setImageDescriptor(info.image);
			addActionToMenu(fMenu, action);
		}
		return fMenu;
	}

	public Menu getMenu(Menu parent) {
		return null;
	}

	public AbstractSwvViewParent getViewParent() {
		return parent;
	}

	public void run() {

		boolean configured = false;

		// Every checked info is offered for termination; if none is checked, the user is told to
		// pick from the list.
		for (SwvConfigureActionInfo info : actions) {
			if (info.checked) {
				configured = true;
				terminateAction(info);
			}
		}
		if (!configured) {
			Reporter.showMessageBox(
			        getText(),
			        "Select an item to configure from the drop-down list",
			        3);
		}
	}

	@Override
    public void setImageDescriptor(ImageDescriptor newImage) {
		// Only the first image is kept as the base, so entry icons shown later do not replace it.
		if (baseImage == null)
			baseImage = newImage;
		super.setImageDescriptor(newImage);
	}

	/**
	 * Terminates every part without asking, whether or not it is checked.
	 */
	public void terminate() {
		for (SwvConfigureActionInfo info : actions) {
			info.part.traceTerminate();
			info.checked = false;
		}
		if (baseImage != null) {
			setImageDescriptor(baseImage);
		}
	}

	public boolean terminateAction(SwvConfigureActionInfo info) {
		String msg = String.format("Terminate %s?", info.getItem().getName());
		// Terminates and unchecks only when the user confirms, and returns whether it did.
		if (Reporter.showMessageBox(getText(), msg, 1)) {
			info.part.traceTerminate();
			info.checked = false;
			setImageDescriptor(baseImage);
			return true;
		}
		return false;
	}
}
