/*
 * Label provider for one column of the expression table, picked by the type code given to the
 * constructor. Text, tooltip and colors come from the SwvExpressionItem in the row, and any other
 * element gets null for them. The expression column is tinted by watch unit, the value column is
 * highlighted once the item's value has changed, and the trace and access type columns show an
 * arrow image. That image is loaded once into a static field shared by every instance.
 */
package com.fenvavio.dsfswv.views.exptrace;

import com.fenvavio.dsfswv.views.exptrace.item.SwvExpressionItem;
import com.fenvavio.dsfswv.views.helpers.SwvColorProvider;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class SwvExpressionItemColumnProvider extends ColumnLabelProvider 
{
	/**
	 * Column type codes passed to the constructor; each method switches on them, and a code with
	 * no case yields null text.
	 */
	public static final int COL_TYPE_EXPRESSION = 0;
	public static final int COL_TYPE_ADDRESS = 1;
	public static final int COL_TYPE_TRACE_TYPE = 10;
	public static final int COL_TYPEWATCH_UNIT = 3;
	public static final int COL_TYPE_ACCESS_TYPE = 4;
	public static final int COL_TYPE_SIZE = 5;
	public static final int COL_TYPE_VALUE = 6;
	public static final int COL_TYPE_FORMAT_STRING = 7;
	public static final int COL_TYPE_ENABLE_TRACE = 8;
	public static final int COL_TYPE_BUTTON = 9;
	
	private static final String HEX_PREFIX = "0x";
	
	private int type;
	private SwvColorProvider colorProvider;
	
	private static Image arrows = null;

	
	public SwvExpressionItemColumnProvider(int theType)
	{
		type = theType;
		colorProvider = new SwvColorProvider();
	}
	
	@Override
	public Color getBackground(Object theElement) 
	{
		Color returnColor = null;
		
		if (theElement instanceof SwvExpressionItem)
		{
			SwvExpressionItem item = (SwvExpressionItem)theElement;
			if (type == COL_TYPE_EXPRESSION)
			{
				int watchUnit = item.getWatchUnit();
				returnColor = colorProvider.getColor(watchUnit);
			}
			else if ((type == COL_TYPE_VALUE) && (item.hasChanged()))
				returnColor = colorProvider.getChangedColor();
		}
		
		return returnColor;
	}

	public Color getForeground(Object theElement)
	{
		Color retColor = null;
		
		if (theElement instanceof SwvExpressionItem)
		{
			SwvExpressionItem item = (SwvExpressionItem)theElement;

			// While the item is tracing, its trace and access type cells are grayed, matching the
			// tooltip that asks for trace to be disabled before the type is changed.
			if ( item.isTracing() && ((type == COL_TYPE_TRACE_TYPE) || (type == COL_TYPE_ACCESS_TYPE)) )
				retColor = Display.getCurrent().getSystemColor(SWT.COLOR_GRAY);
		}
		return retColor;
	}
	
	@Override
	public Image getImage(Object theElement)
	{
		Image returnImage = null;
		// Unlike text and colors, the image depends only on the column, so these columns show the
		// arrow for any element.
		if (type == COL_TYPE_TRACE_TYPE)
			returnImage = getArrowCached();
		else if (type == COL_TYPE_ACCESS_TYPE)
			returnImage = getArrowCached();
		return returnImage;
	}

	private Image getArrowCached()
	{
		// Created on first use, then reused by all instances through the static field.
		if(arrows == null) {
			ImageDescriptor desc = AbstractUIPlugin.imageDescriptorFromPlugin(
					"com.fenvavio.dsfswv", "icons/arrows_2.gif"); //$NON-NLS-1$
			arrows = desc.createImage();
		}

		return arrows;
	}
		
	
	@Override
	public String getText(Object theElement) 
	{
		String returnString = null;
		
		if (theElement instanceof SwvExpressionItem)
		{
			SwvExpressionItem item = (SwvExpressionItem)theElement;
			
			switch (type)
			{
			case COL_TYPE_EXPRESSION:
				returnString = item.getExpression();
				break;

			case COL_TYPE_ADDRESS:
				// Unpadded hex: 255 shows as 0xff, and a negative int such as -1 shows as
				// 0xffffffff.
				returnString = HEX_PREFIX + Integer.toHexString(item.getAddress());
				break;
				
			case COL_TYPE_TRACE_TYPE:
				returnString = item.getTraceTypeString();
				break;

			case COL_TYPE_ACCESS_TYPE:
				returnString = item.getAccessTypeString();
				break;

			case COL_TYPE_SIZE:
				returnString = Integer.toString(item.getSizeofExpression());
				break;

			case COL_TYPE_VALUE:
				// Shows the string cached on the item, which the trace table's column provider
				// stores there each time it formats a value.
				returnString = item.getFormattedValue();
				break;

			case COL_TYPE_FORMAT_STRING:
				returnString = item.getFormatString();
				break;

			case COL_TYPE_ENABLE_TRACE:
				// The enable-trace column shows no text, as do the button column and unknown
				// codes.
				returnString = null;
				break;
			
			default:
				break;
			}
		}
			
		return returnString;
	}

	@Override
	public String getToolTipText(Object theElement)
	{
		String returnString = null;
		
		if (theElement instanceof SwvExpressionItem)
		{
			SwvExpressionItem item = (SwvExpressionItem)theElement;
			
			switch (type)
			{
			case COL_TYPE_EXPRESSION:
				// The address and size are boxed as Integer for the localized pattern; if the key
				// is missing, Messages returns "!key!", which has no format specifiers and so is
				// shown as is.
				returnString = String.format(Messages.getString("SwvExpressionItemColumnProvider.0"), Integer.valueOf(item.getAddress()), Integer.valueOf(item.getSizeofExpression())); //$NON-NLS-1$
				break;

			case COL_TYPE_TRACE_TYPE:
				if (item.isTracing())
					returnString = "Trace type - disable trace on this item and click here to change trace type";
				else
					returnString = "Trace type - click here to change trace type";
				
				break;

			default:
				break;
			}
		}
		return returnString;
	}
	
	@Override
	public void dispose()
	{
		// Clearing the static field after disposal makes the next getArrowCached call create the
		// image again.
		if(arrows != null) {
			arrows.dispose();
			arrows = null;
		}
	}
}
