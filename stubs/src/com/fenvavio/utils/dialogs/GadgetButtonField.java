/* Stand-in for the maker's general utility plug-in (not available from any registry): a text field gadget
 * with a button next to it. */
package com.fenvavio.utils.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * A labelled editable field (a {@link CCombo}, the gadget's widget) and a button. The button's selection
 * events and the field's <code>SWT.Modify</code> events go to {@link #handleGadgetEvent}.
 */
public class GadgetButtonField extends GadgetText
{
	private final String buttonLabel;
	private Button button;

	/**
	 * @param name the property name
	 * @param style the button's style (e.g. <code>SWT.PUSH</code>, <code>SWT.CHECK</code>)
	 * @param key the label text
	 * @param label the tool tip when <code>toolTip</code> is <code>null</code>
	 * @param buttonLabel the button text
	 * @param toolTip the tool tip, or <code>null</code>
	 */
	public GadgetButtonField(String name, int style, String key, String label, String buttonLabel, String toolTip)
	{
		super(name, style, label, toolTip, null);
		this.key = key;
		this.buttonLabel = buttonLabel;
	}

	@Override
	void create(Composite parent)
	{
		createLabel(parent);
		Composite row = createRow(parent);
		CCombo combo = new CCombo(row, SWT.BORDER);
		widget = combo;
		writeWidget();
		add(combo, 1);
		button = new Button(row, style);
		button.setText(buttonLabel != null ? buttonLabel : ""); //$NON-NLS-1$
		controls.add(button);
	}

	@Override
	void hook()
	{
		super.hook();
		button.addListener(SWT.Selection, this::handleGadgetEvent);
	}
}
