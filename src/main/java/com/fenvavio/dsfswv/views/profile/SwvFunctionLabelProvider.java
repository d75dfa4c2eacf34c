/*
 * Supplies the function-name column's tooltip. For a real function name, the tooltip holds the
 * name as an <a> link with a click hint and the formatted function size. It appears after 100 ms,
 * offset 10 px right and 5 px up, and stays for 5000 ms.
 */
package com.fenvavio.dsfswv.views.profile;

import com.fenvavio.dsfswv.model.SwvDataModelColumnLabelProvider;
import com.fenvavio.dsfswv.views.profile.model.SwvProfileDataItem;

import org.eclipse.swt.graphics.Point;

public class SwvFunctionLabelProvider extends SwvDataModelColumnLabelProvider {

	public SwvFunctionLabelProvider() {
		super(SwvProfileDataItem.NAME);
	}

	@Override
	public int getToolTipDisplayDelayTime(Object object) {
		return 100;
	}

	@Override
	public Point getToolTipShift(Object object) {
		return new Point(10,-5);
	}

	public String getFunctionSize(Object element) {
		String size = "0";
		if (element instanceof SwvProfileDataItem) {
			SwvProfileDataItem di = (SwvProfileDataItem) element;
			// The item's function size attribute is formatted; other elements report "0".
			size = di.format(SwvProfileDataItem.FUNCTION_SIZE);
		}
		return size;
	}

	@Override
	public String getToolTipText(Object element) {
		String text = getText(element);
		StringBuilder sb = new StringBuilder();
		// Text that starts with '<' is shown as it is, without the link markup or the size; a null
		// text is appended as "null".
		if (text != null && text.charAt(0) != '<') {
			sb.append("<a>");
			sb.append(text);
			sb.append("</a> (click to view source)");
			sb.append(" size: ");
			sb.append(getFunctionSize(element));
		}
		else {
			sb.append(text);
		}
		return sb.toString();
	}

	@Override
	public int getToolTipTimeDisplayed(Object object) {
		return 5000;
	}
}
