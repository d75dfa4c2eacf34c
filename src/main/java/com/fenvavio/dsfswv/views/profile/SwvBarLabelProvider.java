/*
 * Draws a percentage bar behind a profile tree cell and then draws the cell's formatted text on
 * top of it. The bar is drawn either as a red-to-green gradient or as a plain cyan bar. erase
 * stops the platform from drawing the cell's text, so paint draws the text itself over the bar.
 * update supplies the same formatted text for cases that are not owner-drawn. Each paint restores
 * the GC colors, alpha and clipping it changed, so the next cell is drawn with the platform's own
 * settings.
 */
package com.fenvavio.dsfswv.views.profile;

import com.fenvavio.dsfswv.views.profile.model.SwvProfileDataItem;

import org.eclipse.jface.viewers.OwnerDrawLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;

public class SwvBarLabelProvider extends OwnerDrawLabelProvider {

	static final Color cyan  = Display.getDefault().getSystemColor(SWT.COLOR_CYAN);
	static final Color green = Display.getDefault().getSystemColor(SWT.COLOR_GREEN);
	static final Color red   = Display.getDefault().getSystemColor(SWT.COLOR_RED);

	/**
	 * Values for the constructor's method argument; any other value draws only the text, with no
	 * bar.
	 */
	public static final int METHOD_GRADIENT = 1;
	public static final int METHOD_BAR      = 2;

	private int column;
	private int method;
	private Tree tree;

	public SwvBarLabelProvider(Tree tree, int column, int method) {
		super();
		this.tree   = tree;
		this.column = column;
		this.method = method;
	}

	/**
	 * Left empty, so the platform's default cell size is kept.
	 */
	@Override
	protected void measure(Event event, Object element) {
	}

	@Override
	protected void paint(Event event, Object element) {

		if (element instanceof SwvProfileDataItem) {
			SwvProfileDataItem item = (SwvProfileDataItem)element;
			GC gc = event.gc;
			// The column value is read as a percentage of the column width.
			int value = item.getInt(column);
			String text = item.format(column);
			int width = tree.getColumn(event.index).getWidth();
			// The bar length scales the value to the column width, with a minimum of one pixel;
			// for a 200 px column, 25 gives 50 px and 0 gives 1 px.
			int x = Math.max(1, width * value / 100);
			// Selected rows get a half-transparent bar so the selection highlight shows through.
			int alpha = ((event.detail & SWT.SELECTED) == 0) ? 255 : 125;
			switch (method) {
			case METHOD_GRADIENT:
				Color oldForeground = gc.getForeground();
				Color oldBackground = gc.getBackground();
				gc.setForeground(red);
				gc.setBackground(green);
				int oldAlpha = gc.getAlpha();
				gc.setAlpha(alpha);
				Rectangle clipping = gc.getClipping();
				// Only this copy is narrowed to the bar length; the original in clipping is kept
				// so it can be restored afterward.
				Rectangle temp = gc.getClipping();
				temp.width = x;
				gc.setClipping(temp);
				// The gradient spans the full column width but is clipped to the first x pixels,
				// so the color at the bar's end reflects the percentage: red for small values,
				// shading toward green as it nears 100.
				gc.fillGradientRectangle(event.x, event.y, width,
						event.height, false);
				gc.setClipping(clipping);
				gc.setForeground(oldForeground);
				gc.setBackground(oldBackground);
				gc.setAlpha(oldAlpha);
				break;
			case METHOD_BAR:
				oldBackground = gc.getBackground();
				oldAlpha = gc.getAlpha();
				gc.setAlpha(alpha);
				gc.setBackground(cyan);
				gc.fillRectangle(event.x, event.y, x, event.height);
				gc.setBackground(oldBackground);
				gc.setAlpha(oldAlpha);
				break;
			}
			// The text is drawn 4 px from the left edge after the bar, so it stays on top; the
			// layout is disposed at once because a new one is made for every paint.
			TextLayout layout = new TextLayout(event.display);
			layout.setText(text);
			layout.draw(event.gc, event.x + 4, event.y);
			layout.dispose();
		}
	}

	@Override
	protected void erase(Event event, Object element) {
		if (element instanceof SwvProfileDataItem) {
			// Clearing the FOREGROUND bit stops the platform from drawing the default text, which
			// paint would otherwise draw over a second time.
			event.detail &= ~SWT.FOREGROUND;
		}
	}

	@Override
	public void update(ViewerCell cell) {
		Object element = cell.getElement();
		if (element instanceof SwvProfileDataItem) {
			SwvProfileDataItem item = (SwvProfileDataItem)element;
			cell.setText(item.format(column));
		}
	}
}
