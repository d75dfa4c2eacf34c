/* Stand-in for the maker's general utility plug-in (not available from any registry): a title area dialog
 * built from an array of gadgets. */
package com.fenvavio.utils.dialogs;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog showing its gadgets ({@link #setData(GadgetData[])}) in a two-column grid; groups nest. OK reads
 * the values back from the widgets, runs the validators and keeps the dialog open on an error.
 */
public class GadgetDialog extends TitleAreaDialog
{
	/** The gadgets, in display order; <code>null</code> entries are skipped. */
	protected GadgetData[] dialogData = new GadgetData[0];
	/** The message shown in the title area. */
	protected String dialogMessage;
	private String dialogTitle;
	private final List<IGadgetValidator> validators = new ArrayList<>();

	public GadgetDialog(Shell parentShell)
	{
		super(parentShell);
	}

	public GadgetDialog(Shell parentShell, String title, String message)
	{
		super(parentShell);
		dialogTitle = title;
		dialogMessage = message;
	}

	public void setDialogTitle(String title)
	{
		dialogTitle = title;
	}

	public void setDialogMessage(String message)
	{
		dialogMessage = message;
	}

	public void setData(GadgetData[] data)
	{
		dialogData = data != null ? data : new GadgetData[0];
	}

	public GadgetData[] getData()
	{
		return dialogData;
	}

	/**
	 * @return one value per gadget, in array order (<code>null</code> for a <code>null</code> entry); after
	 *         OK these are the values entered
	 */
	public String[] getValues()
	{
		String[] values = new String[dialogData.length];
		for (int i = 0; i < dialogData.length; i++) {
			values[i] = dialogData[i] != null ? dialogData[i].getValue() : null;
		}
		return values;
	}

	/**
	 * Adds a validator run when OK is pressed.
	 */
	public void addValidator(IGadgetValidator validator)
	{
		validators.add(validator);
	}

	/**
	 * Sets each gadget's value from the settings, keyed by the gadget's name (or key).
	 *
	 * @param section the settings; <code>null</code> does nothing
	 * @param data the gadgets
	 */
	public void loadSettings(IDialogSettings section, GadgetData[] data)
	{
		if (section == null || data == null) {
			return;
		}
		for (GadgetData gadget : data) {
			String key = gadget != null ? gadget.getSettingsKey() : null;
			if (key != null && section.get(key) != null) {
				gadget.setValue(section.get(key));
			}
		}
	}

	/**
	 * Stores each gadget's value in the settings, keyed by the gadget's name (or key).
	 *
	 * @param section the settings; <code>null</code> does nothing
	 * @param data the gadgets
	 */
	public void storeSettings(IDialogSettings section, GadgetData[] data)
	{
		if (section == null || data == null) {
			return;
		}
		for (GadgetData gadget : data) {
			String key = gadget != null ? gadget.getSettingsKey() : null;
			if (key != null && gadget.getValue() != null) {
				section.put(key, gadget.getValue());
			}
		}
	}

	@Override
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		if (dialogTitle != null) {
			shell.setText(dialogTitle);
		}
	}

	/**
	 * Builds every gadget's widgets, then calls its {@link GadgetData#hostCreated(Object)}.
	 *
	 * @return the composite holding the gadgets (a two-column grid)
	 */
	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite area = (Composite) super.createDialogArea(parent);
		if (dialogTitle != null) {
			setTitle(dialogTitle);
		}
		setMessage(dialogMessage);
		Composite composite = new Composite(area, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Deque<GadgetGroup> open = new ArrayDeque<>();
		List<GadgetGroup> groups = new ArrayList<>();
		for (GadgetData gadget : dialogData) {
			if (gadget == null) {
				continue;
			}
			gadget.host = this;
			if (gadget instanceof GadgetGroup && ((GadgetGroup) gadget).isEnd()) {
				open.poll();
				continue;
			}
			gadget.create(open.isEmpty() ? composite : (Group) open.peek().widget);
			if (!open.isEmpty()) {
				open.peek().members.add(gadget);
			}
			if (gadget instanceof GadgetGroup) {
				open.push((GadgetGroup) gadget);
				groups.add((GadgetGroup) gadget);
			}
			gadget.hook();
			gadget.hostCreated(this);
		}
		for (GadgetGroup group : groups) {
			if (!group.enabled) {
				group.setEnabled(false);
			}
		}
		return composite;
	}

	/**
	 * Reads every gadget's value from its widget and runs the validators: an error is shown and the dialog
	 * stays open. Otherwise each gadget's {@link GadgetData#okPressed()} runs and the dialog closes.
	 */
	@Override
	protected void okPressed()
	{
		for (GadgetData gadget : dialogData) {
			if (gadget != null && gadget.isAlive()) {
				gadget.readWidget();
			}
		}
		for (IGadgetValidator validator : validators) {
			String error = validator.validate(dialogData);
			if (error != null) {
				setErrorMessage(error);
				return;
			}
		}
		for (GadgetData gadget : dialogData) {
			if (gadget != null) {
				gadget.okPressed();
			}
		}
		super.okPressed();
	}
}
