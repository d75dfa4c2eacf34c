/* Stand-in for the maker's general utility plug-in (not available from any registry): a radio button
 * gadget. */
package com.fenvavio.utils.dialogs;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * A radio button (its widget is a {@link Button}); the value is "true" or "false". Radio buttons in the
 * same group exclude each other.
 */
public class GadgetRadioButton extends GadgetData
{
	private final ImageDescriptor image;

	/**
	 * @param name the property name
	 * @param style extra button style bits
	 * @param key the button text
	 * @param label the tool tip when <code>toolTip</code> is <code>null</code>
	 * @param toolTip the tool tip, may be <code>null</code>
	 * @param image the button image, may be <code>null</code>
	 */
	public GadgetRadioButton(String name, int style, String key, String label, String toolTip, ImageDescriptor image)
	{
		super(name, style | SWT.RADIO, key, label, toolTip, Boolean.FALSE.toString());
		this.image = image;
	}

	@Override
	void create(Composite parent)
	{
		Button button = new Button(parent, style);
		button.setText(getLabelText() != null ? getLabelText() : ""); //$NON-NLS-1$
		if (image != null) {
			Image img = image.createImage();
			button.setImage(img);
			button.addDisposeListener(e -> img.dispose());
		}
		widget = button;
		button.setSelection(Boolean.parseBoolean(value));
		add(button, 2);
	}
}
