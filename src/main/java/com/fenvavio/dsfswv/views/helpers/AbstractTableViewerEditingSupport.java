/*
 * Gives a TableViewer column one TextCellEditor, created on the viewer's table and shared by every
 * row, and makes every row editable. On commit, setValue passes the value to the subclass's
 * doSetValue and then refreshes that row's labels with update(element, null).
 */
package com.fenvavio.dsfswv.views.helpers;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

public abstract class AbstractTableViewerEditingSupport extends EditingSupport
{
	private TextCellEditor editor;

	public AbstractTableViewerEditingSupport(TableViewer viewer)
	{
		super(viewer);
		editor = new TextCellEditor(viewer.getTable());
	}

	protected boolean canEdit(Object element)
	{
		return true;
	}

	protected abstract void doSetValue(Object element, Object value);

	protected CellEditor getCellEditor(Object element)
	{
		return editor;
	}

	protected void setValue(Object element, Object value)
	{
		doSetValue(element, value);
		getViewer().update(element, null);
	}
}
