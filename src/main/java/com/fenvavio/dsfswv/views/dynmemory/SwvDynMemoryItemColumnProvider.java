/*
 * Column label provider for expression items. One instance serves one column type and gives that
 * column's text, background color and tool tip. The view creates one per column, and columns of
 * types this class does not handle get no text.
 */
package com.fenvavio.dsfswv.views.dynmemory;

import com.fenvavio.dsfswv.views.exptrace.item.SwvExpressionItem;
import com.fenvavio.dsfswv.views.helpers.SwvColorProvider;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * Manages the column properties of expression items
 */
public class SwvDynMemoryItemColumnProvider extends ColumnLabelProvider {
	/**
	 * Column type IDs, compared with the type given to the constructor. The view gives the
	 * enable-trace column a check-box provider instead of this class.
	 */
	public static final int COL_TYPE_EXPRESSION = 0;
	public static final int COL_TYPE_ADDRESS = 1;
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

	public SwvDynMemoryItemColumnProvider(int type) {
		this.type = type;
		colorProvider = new SwvColorProvider();
	}

	/**
	 * The expression column is colored by the item's watch unit, and the value column is
	 * highlighted while the value has changed. Null keeps the table's default background.
	 */
	@Override
	public Color getBackground(Object element) {
		if(element instanceof SwvExpressionItem) {
			SwvExpressionItem expItem = (SwvExpressionItem)element;
			// Every expression cell gets a background, one color per watch unit.
			if(type == COL_TYPE_EXPRESSION) {
				int unit = expItem.getWatchUnit();
				return colorProvider.getColor(unit);
			}
			if(type == COL_TYPE_VALUE) {
				if(expItem.hasChanged()) {
					return colorProvider.getChangedColor();
				}
			}
		}
		return null;
	}
	
	@Override
	public Image getImage(Object element) {
		return null;
	}
	/**
	 * Returns null, that is no text, for the enable-trace column, for unknown types and for any
	 * element that is not an expression item.
	 */
	@Override
	public String getText(Object element) {
		if(element instanceof SwvExpressionItem) {
			SwvExpressionItem expItem = (SwvExpressionItem)element;
			String result = null;
			switch(type) {
			case COL_TYPE_EXPRESSION:
				result = expItem.getExpression();
				break;
			case COL_TYPE_ENABLE_TRACE:
				break;
			case COL_TYPE_ADDRESS:
				// An address of 4096 shows as "0x1000"; toHexString prints negative ints in two's
				// complement, so -1 shows as "0xffffffff".
				result = HEX_PREFIX+Integer.toHexString(expItem.getAddress());
				break;
			case COL_TYPE_SIZE:
				result = Integer.toString(expItem.getSizeofExpression());
				break;
			case COL_TYPE_VALUE:
				result = expItem.getFormattedValue();
				break;
			case COL_TYPE_FORMAT_STRING:
				result = expItem.getFormatString();
				break;
			default:
				break;

			}
			return result;
		}
		return null;
	}

	/**
	 * Only the expression column has a tool tip, and the view shows it through the cell tool-tip
	 * support set up in setupViewer.
	 */
	@Override
	public String getToolTipText(Object element) {
		if(element instanceof SwvExpressionItem) {
			SwvExpressionItem expItem = (SwvExpressionItem)element;
			String result = null;
			switch(type) {
			case COL_TYPE_EXPRESSION:
				// An address of 8192 with size 4 gives "address=0x2000, sizeof=4".
				result = String.format("address=0x%x, sizeof=%d", expItem.getAddress(), expItem.getSizeofExpression());
				break;
			case COL_TYPE_ADDRESS:
			case COL_TYPE_VALUE:
			default:
				break;
			}
			return result;
		}
		return null;
	}
}
