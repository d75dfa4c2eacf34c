/* Stand-in for the maker's general utility plug-in (not available from any registry): a viewer column that
 * shows a check box image per row. */
package com.fenvavio.utils.gui;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * A column label provider showing a check box image, checked or not and enabled or not, drawn once with
 * SWT; it shows no text unless a subclass supplies some.
 */
public abstract class EmulatedNativeCheckBoxLabelProvider extends ColumnLabelProvider
{
	private static final int SIZE = 16;
	private final ColumnViewer viewer;
	/** Indexed by (checked ? 1 : 0) + (enabled ? 2 : 0). */
	private final Image[] images = new Image[4];

	public EmulatedNativeCheckBoxLabelProvider(ColumnViewer viewer)
	{
		this.viewer = viewer;
	}

	/**
	 * @return whether the element's box is checked
	 */
	public abstract boolean isChecked(Object element);

	/**
	 * @return whether the element's box is drawn enabled
	 */
	public abstract boolean isEnabled(Object element);

	@Override
	public String getText(Object element)
	{
		return null;
	}

	@Override
	public Image getImage(Object element)
	{
		int index = (isChecked(element) ? 1 : 0) + (isEnabled(element) ? 2 : 0);
		if (images[index] == null) {
			images[index] = draw(viewer.getControl().getDisplay(), isChecked(element), isEnabled(element));
		}
		return images[index];
	}

	@Override
	public void dispose()
	{
		for (int i = 0; i < images.length; i++) {
			if (images[i] != null) {
				images[i].dispose();
				images[i] = null;
			}
		}
		super.dispose();
	}

	private static Image draw(Display display, boolean checked, boolean enabled)
	{
		Image image = new Image(display, SIZE, SIZE);
		GC gc = new GC(image);
		RGB transparent = new RGB(255, 0, 255);
		gc.setBackground(new Color(transparent));
		gc.fillRectangle(0, 0, SIZE, SIZE);
		gc.setBackground(display.getSystemColor(enabled ? SWT.COLOR_LIST_BACKGROUND : SWT.COLOR_WIDGET_BACKGROUND));
		gc.fillRectangle(2, 2, 12, 12);
		gc.setForeground(display.getSystemColor(enabled ? SWT.COLOR_WIDGET_DARK_SHADOW : SWT.COLOR_WIDGET_NORMAL_SHADOW));
		gc.drawRectangle(2, 2, 11, 11);
		if (checked) {
			gc.setLineWidth(2);
			gc.drawPolyline(new int[] { 4, 8, 7, 11, 12, 5 });
		}
		gc.dispose();
		ImageData data = image.getImageData();
		image.dispose();
		data.transparentPixel = data.palette.getPixel(transparent);
		return new Image(display, data);
	}
}
