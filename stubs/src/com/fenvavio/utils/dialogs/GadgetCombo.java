/* Stand-in for the maker's general utility plug-in (not available from any registry): a combo box gadget. */
package com.fenvavio.utils.dialogs;

import java.util.Arrays;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Composite;

/**
 * A labelled editable combo box (a {@link CCombo}) offering a list of values.
 */
public class GadgetCombo extends GadgetData
{
	private String[] values;

	/**
	 * @param name the property name
	 * @param style the combo's style
	 * @param key the label text
	 * @param label the tool tip
	 * @param values the choices, may be <code>null</code>
	 * @param defValue the value, may be <code>null</code>
	 */
	public GadgetCombo(String name, int style, String key, String label, String[] values, String defValue)
	{
		super(name, style, key, label, null, defValue);
		this.values = values;
	}

	public GadgetCombo(int style, String label, String toolTip, String[] values, String defValue)
	{
		super(null, style, null, label, toolTip, defValue);
		this.values = values;
	}

	/**
	 * Sets the choices; {@link #fillCombo()} shows them.
	 */
	public void setValueArray(String[] values)
	{
		this.values = values;
	}

	/**
	 * Puts the choices in the combo and shows the value.
	 */
	public void fillCombo()
	{
		if (!isAlive()) {
			return;
		}
		CCombo combo = (CCombo) widget;
		combo.setItems(values != null ? values : new String[0]);
		int index = values != null ? Arrays.asList(values).indexOf(value) : -1;
		if (index >= 0) {
			combo.select(index);
		} else {
			writeWidget();
		}
	}

	@Override
	void create(Composite parent)
	{
		super.create(parent);
		CCombo combo = new CCombo(parent, style);
		widget = combo;
		fillCombo();
		add(combo, 1);
	}
}
