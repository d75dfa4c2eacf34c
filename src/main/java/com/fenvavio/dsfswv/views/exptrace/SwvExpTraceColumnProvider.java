package com.fenvavio.dsfswv.views.exptrace;

import com.fenvavio.dsfswv.Activator;
import com.fenvavio.dsfswv.views.exptrace.item.SwvExpTraceManager;
import com.fenvavio.dsfswv.views.exptrace.item.SwvExpressionItem;
import com.fenvavio.dsfswv.views.exptrace.model.SwvExpTraceData;
import com.fenvavio.dsfswv.views.exptrace.model.SwvExpTraceDataItem;
import com.fenvavio.dsfswv.views.helpers.SwvColorProvider;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

/**
 * Label provider for one column of the trace table. index picks the column: VALUE is the formatted
 * value, EXPRESSION the expression, and others come from the item's own format.
 */
public class SwvExpTraceColumnProvider extends ColumnLabelProvider 
{
	private int index;
	private SwvExpTraceView view;
	private SwvColorProvider colorProvider;

	public SwvExpTraceColumnProvider(SwvExpTraceView theView, int theIndex)
	{
		view = theView;
		index = theIndex;
		colorProvider = new SwvColorProvider();
	}
	
	private SwvExpressionItem findExpressionItem(SwvExpTraceDataItem theEventItem)
	{
		SwvExpressionItem returnItem = null;
		
		if (view != null)
		{
			SwvExpTraceManager expTraceManager = view.getExpTraceManager();
			if (expTraceManager != null)
				returnItem = expTraceManager.findExpTraceItem(theEventItem.getWatchUnit());
		}
		
		return returnItem;
	}
	
	@Override
	public Color getBackground(Object theElement) 
	{
		Color returnColor = null;
		
		if (theElement instanceof SwvExpTraceDataItem)
		{
			SwvExpTraceDataItem item = (SwvExpTraceDataItem)theElement;
			// The expression column takes the watch unit's color, so rows match the expression
			// table's coloring.
			if (index == SwvExpTraceDataItem.EXPRESSION)
			{
				int watchUnit = item.getWatchUnit();
				returnColor = colorProvider.getColor(watchUnit);
			}
		}
		
		return returnColor;
	}

	private String getExpression(SwvExpTraceDataItem theEventItem)
	{
		String retString = null;
		
		SwvExpressionItem item = findExpressionItem(theEventItem);
		if (item != null)
			retString = item.getExpression();
		
		// if not found, set to default string
		if (retString == null)
			retString = "<removed>";
		
		return retString;
	}
	
	private String getFormattedValue(SwvExpTraceDataItem theEventItem)
	{
		String retString = null;
		
		SwvExpressionItem item = findExpressionItem(theEventItem);
		if (item != null)
		{
			// get the format string
			String formatString = item.getFormatString();
			int value = theEventItem.getValue();
			
			// only data reads and writes use the item's format string, everything else is shown as hex
			if ((theEventItem.getAccessType() != SwvExpTraceDataItem.TYPE_DATA_READ) &&
					(theEventItem.getAccessType() != SwvExpTraceDataItem.TYPE_DATA_WRITE))
				retString = String.format("0x%08x", value); //$NON-NLS-1$
			else
			{
				// Float conversions read the 32 bits as an IEEE float, e.g. 0x3f800000 with "%f"
				// gives "1.000000".
				if (SwvExpressionItem.isFloatFormat(formatString))
					retString = String.format(formatString, Float.intBitsToFloat(value));
				else
					retString = String.format(formatString, value);
			}
			
			Activator.getDefault().trace(value + "=" + retString + ":" + formatString); //$NON-NLS-1$
			// The text is stored on the item, so the expression table's value column shows the
			// last rendered trace value.
			item.setFormattedValue(retString);
		}
		
		
		// Null when no expression item matches the event.
		return retString;
	}
	
	@Override
	public String getText(Object theElement) 
	{
		String returnString = null;
		
		if (theElement instanceof SwvExpTraceData)
		{
			SwvExpTraceData data = (SwvExpTraceData)theElement;
			returnString = data.format(index);
		}
		else if (theElement instanceof SwvExpTraceDataItem)
		{
			SwvExpTraceDataItem item = (SwvExpTraceDataItem)theElement;
			switch(index)
			{
				case SwvExpTraceDataItem.VALUE:
					returnString = getFormattedValue(item);
					break;
					
				case SwvExpTraceDataItem.EXPRESSION:
					returnString = getExpression(item);
					break;
					
				default:
					returnString = item.format(index);
					break;
			}
		}
			
		return returnString;
	}
}
