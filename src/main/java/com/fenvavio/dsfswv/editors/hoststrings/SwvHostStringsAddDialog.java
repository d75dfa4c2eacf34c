/*
 * Modal dialog that collects a new host string's name and value for the editor's table. Typing a
 * name runs validation against the word-character rule and against the names already in the table,
 * then rebuilds the suggested value from the name plus the format chosen in the bit-width combo;
 * changing the combo only rebuilds the value. The OK button starts disabled and only validation
 * enables it. On OK, the name and the possibly hand-edited value text are copied into result
 * fields that the caller reads after open returns.
 */
package com.fenvavio.dsfswv.editors.hoststrings;

import com.fenvavio.utils.dialogs.GadgetData;
import com.fenvavio.utils.dialogs.GadgetDialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class SwvHostStringsAddDialog extends GadgetDialog {
	/**
	 * Parallel to parameterComboItemFormat: the combo's selection index picks the format, so both
	 * arrays must keep the same length and order.
	 */
	static private String[] parameterComboItems = new String[] { "<none>", "8 bits", "16 bits", "24 bits" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	/**
	 * Index 0 has no format, so the value is the bare name; e.g. name TEMP with "16 bits" gives
	 * "TEMP 0x%[h]04x".
	 */
	static private String[] parameterComboItemFormat = new String[] { null, "0x%[b]02x", "0x%[h]04x", "0x%[w]06x" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	static private String message = Messages.getString("SwvHostStringsAddDialog.0"); //$NON-NLS-1$
	private static String title = Messages.getString("SwvHostStringsAddDialog.1"); //$NON-NLS-1$

	private String nameResult = null;
	private String valueResult = null;

	private Text nameText;
	private Text valueText;
	private Combo parameterCombo;
	private Table table;

	public SwvHostStringsAddDialog(Table parent) {
		super(parent.getShell(), title, message);
		table = parent;
		// getDialogData ignores both of its arguments and returns an empty array.
		setData(getDialogData(null, 0));
	}

	private GadgetData[] getDialogData(String channel, int regAddr) {
		return new GadgetData[] {};
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout(2, false));

		ModifyListener validator = new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				doNameValidate();
				doUpdateValue();
			}
		};

		ModifyListener updator = new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				doUpdateValue();
			}
		};

		{
			Label l = new Label(container, SWT.NONE);
			l.setText(Messages.getString("SwvHostStringsAddDialog.2")); //$NON-NLS-1$
			GridData gd_nameLabel = new GridData(SWT.LEFT, SWT.CENTER, false, false);
			l.setLayoutData(gd_nameLabel);

			nameText = new Text(container, SWT.BORDER);
			nameText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
			nameText.addModifyListener(validator);
		}

		{
			Label l = new Label(container, SWT.NONE);
			l.setText(Messages.getString("SwvHostStringsAddDialog.3")); //$NON-NLS-1$
			GridData gd_parameterLabel = new GridData(SWT.LEFT, SWT.CENTER, false, false);
			l.setLayoutData(gd_parameterLabel);

			parameterCombo = new Combo(container, SWT.READ_ONLY);
			parameterCombo.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
			parameterCombo.setItems(parameterComboItems);
			// Defaults to "24 bits"; the listener is added afterwards, so the value field stays
			// empty until the name is edited.
			parameterCombo.select(3);
			parameterCombo.addModifyListener(updator);
		}

		{
			Label l = new Label(container, SWT.NONE);
			l.setText(Messages.getString("SwvHostStringsAddDialog.6")); //$NON-NLS-1$
			GridData gd_valueLabel = new GridData(SWT.LEFT, SWT.CENTER, false, false);
			l.setLayoutData(gd_valueLabel);

			// The value field is editable and is not validated; any hand edit is replaced the next
			// time doUpdateValue runs.
			valueText = new Text(container, SWT.BORDER);
			valueText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		}
		return container;
	}

	private void doNameValidate() {
		String name = nameText.getText();
		// An empty name shows no error text but still blocks OK.
		if (name.isEmpty()) {
			setErrorMessage(null);
			getButton(IDialogConstants.OK_ID).setEnabled(false);
			return;
		}

		// One or more letters, digits or underscores are accepted; e.g. "my name" fails because of
		// the space.
		if (!name.matches("\\w+")) { //$NON-NLS-1$
			setErrorMessage(Messages.getString("SwvHostStringsAddDialog.4")); //$NON-NLS-1$
			getButton(IDialogConstants.OK_ID).setEnabled(false);
			return;
		}

		// Compares against each row's first-column text, which is the name column, so names stay
		// unique in the table; the match is case-sensitive.
		for (int idx = 0; idx < table.getItemCount(); ++idx) {
			TableItem item = table.getItem(idx);
			if (item.getText().contentEquals(name)) {
				setErrorMessage(Messages.getString("SwvHostStringsAddDialog.5")); //$NON-NLS-1$
				getButton(IDialogConstants.OK_ID).setEnabled(false);
				return;
			}
		}
		setErrorMessage(null);
		getButton(IDialogConstants.OK_ID).setEnabled(true);
	}

	private void doUpdateValue() {
		nameResult = nameText.getText();
		// The selection index is used directly as an array index, which relies on a selection
		// existing; select(3) provides one.
		String parameter = parameterComboItemFormat[parameterCombo.getSelectionIndex()];
		String value = nameText.getText();
		if (parameter != null) {
			value += " " + parameter; //$NON-NLS-1$
		}
		valueText.setText(value);
	}

	@Override
	protected void okPressed() {
		nameResult = nameText.getText();
		valueResult = valueText.getText();
		super.okPressed();
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// Buttons are created after the dialog area, so OK is disabled here and is enabled only by
		// doNameValidate.
		getButton(IDialogConstants.OK_ID).setEnabled(false);

	}

	/**
	 * Null until the name is edited or OK is pressed, so a canceled dialog can still return the
	 * typed name.
	 */
	public String getHostStringName() {
		return nameResult;

	}

	/**
	 * Null unless OK was pressed.
	 */
	public String getHostStringValue() {
		return valueResult;

	}
}
