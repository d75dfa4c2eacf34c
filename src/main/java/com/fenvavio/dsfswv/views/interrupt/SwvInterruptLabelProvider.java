/*
 * Labels the name column of the interrupt table and shapes its tooltip. When the cell text holds a
 * source reference, the tooltip turns that part into a clickable link. The delay, shift and
 * display time are fixed.
 */
package com.fenvavio.dsfswv.views.interrupt;

import com.fenvavio.dsfswv.model.SwvDataModelColumnLabelProvider;
import com.fenvavio.dsfswv.views.interrupt.model.SwvInterruptDataItem;

import org.eclipse.swt.graphics.Point;

public class SwvInterruptLabelProvider extends SwvDataModelColumnLabelProvider {
	public SwvInterruptLabelProvider()
	{
		// Binds this provider to the model's name column.
		super(SwvInterruptDataItem.NAME);
	}

	@Override
	public int getToolTipDisplayDelayTime(Object object)
	{
		return 100;
	}

	@Override
	public Point getToolTipShift(Object object)
	{
		return new Point(10, -5);
	}

	@Override
	public String getToolTipText(Object obj)
	{
		// The link is the text between the first ':' and the first '[' after it. For
		// "IRQ:handler.c[40]" the link is "handler.c". Text with no ':', or with no '[' after it,
		// is shown as it is.
		String linkText = null;
		String txt = getText(obj);
		int idx1 = txt.indexOf(':');
		if (idx1 >=0)
		{
			int idx2 = txt.indexOf('[', idx1);
			if (idx2 > idx1)
			{
				linkText = txt.substring(idx1+1, idx2);
			}
		}
		return (linkText == null ? txt : "<a>" + linkText + "</a> (click to view source)");

	}

	@Override
	public int getToolTipTimeDisplayed(Object object)
	{
		return 5000;
	}
	

}
