/*
 * Gives a TreeViewer column one TextCellEditor, created on the viewer's tree and shared by every
 * node, and makes every node editable. On commit, setValue passes the value to the subclass's
 * doSetValue and then refreshes that node's labels with update(element, null).
 */
package com.fenvavio.dsfswv.views.helpers;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;

public abstract class AbstractTreeViewerEditingSupport extends EditingSupport
{
	private TextCellEditor editor;

	public AbstractTreeViewerEditingSupport(TreeViewer viewer)
	{
		super(viewer);
		editor = new TextCellEditor(viewer.getTree());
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
