/* Stand-in for the maker's general utility plug-in (not available from any registry): a text field gadget. */
package com.fenvavio.utils.dialogs;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A labelled single-line text field.
 */
public class GadgetText extends GadgetData
{
	public GadgetText(int style, String label, String toolTip, String value)
	{
		super(null, style, null, label, toolTip, value);
	}

	public GadgetText(String name, int style, String label, String value)
	{
		super(name, style, null, label, null, value);
	}

	public GadgetText(String name, int style, String label, String toolTip, String value)
	{
		super(name, style, null, label, toolTip, value);
	}

	/**
	 * Sets the value and shows it in the field.
	 */
	public void setText(String text)
	{
		setValue(text);
		refresh();
	}

	@Override
	void create(Composite parent)
	{
		super.create(parent);
		Text text = new Text(parent, style);
		widget = text;
		writeWidget();
		add(text, 1);
	}
}
