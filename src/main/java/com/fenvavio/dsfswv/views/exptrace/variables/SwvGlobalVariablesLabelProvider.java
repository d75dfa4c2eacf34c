/*
 * Supplies table cell text for SwvSimpleIVariable rows by matching the column index against the
 * add dialog's GlobalTreeColumns ordinals, with NAME giving the variable name and TYPE its type
 * string; it keeps no listeners or state.
 */
package com.fenvavio.dsfswv.views.exptrace.variables;

import com.fenvavio.dsfswv.views.exptrace.SwvExpTraceAddDialog;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * The label provider for displaying global variables.  It sets the column text of 
 * SwvSimpleIVariable elements.
 *
 */
public class SwvGlobalVariablesLabelProvider implements ITableLabelProvider {

	
	public void addListener(ILabelProviderListener listener) {
	}

	public void dispose() {
	}

	/**
	 * Returning false means no property change ever requires a label refresh.
	 */
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	public void removeListener(ILabelProviderListener listener) {
	}

	public Image getColumnImage(Object element, int columnIndex) {
		// no images supported
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		String columnText = null;
		if(element instanceof SwvSimpleIVariable)
		{
			SwvSimpleIVariable sgv = (SwvSimpleIVariable)element;
			// Columns are matched by enum ordinal, so reordering GlobalTreeColumns changes which
			// column shows which text.
			if(columnIndex == SwvExpTraceAddDialog.GlobalTreeColumns.NAME.ordinal()) {
				columnText = sgv.getName();
			}
			else if(columnIndex == SwvExpTraceAddDialog.GlobalTreeColumns.TYPE.ordinal()) {
				columnText = sgv.getTypeString();
			}
		}		
		// Any other element or column index leaves the text null.
		return columnText;
	}
}
