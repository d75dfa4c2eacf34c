/* Stand-in for the maker's general utility plug-in (not available from any registry): a check box gadget. */
package com.fenvavio.utils.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * A check box (its widget is a {@link Button}); the value is "true" or "false".
 */
public class GadgetCheckbox extends GadgetData
{
	/**
	 * @param name the property name, may be <code>null</code>
	 * @param key the check box text, may be <code>null</code>
	 * @param label the text when there is no key, otherwise the tool tip
	 * @param defValue whether it starts checked
	 */
	public GadgetCheckbox(String name, String key, String label, boolean defValue)
	{
		super(name, SWT.CHECK, key, label, null, Boolean.toString(defValue));
	}

	@Override
	void create(Composite parent)
	{
		Button button = new Button(parent, style);
		button.setText(getLabelText() != null ? getLabelText() : ""); //$NON-NLS-1$
		widget = button;
		button.setSelection(Boolean.parseBoolean(value));
		add(button, 2);
	}
}
