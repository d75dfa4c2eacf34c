/*
 * Presents a tab folder widget as a JFace structured viewer. getControl casts the widget given to
 * the constructor to a Control. The other overrides find no items, return no selection, and do
 * nothing on refresh, update, reveal or selection.
 */
package com.fenvavio.dsfswv.views.master;

import java.util.List;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;

public class SwvTabViewer extends StructuredViewer {

	protected Widget cTabFolder;

	public SwvTabViewer(Widget cTabFolder) {
		this.cTabFolder = cTabFolder;
	}

	@Override
	protected Widget doFindInputItem(Object element) {
		return null;
	}

	@Override
	protected Widget doFindItem(Object element) {
		return null;
	}

	@Override
	protected void doUpdateItem(Widget item, Object element, boolean fullMap) {

	}

	@Override
	public Control getControl() {

		// Throws ClassCastException if the widget passed in is not a Control.
		return (Control) cTabFolder;
	}

	@Override
	protected List<?> getSelectionFromWidget() {
		return null;
	}

	@Override
	protected void internalRefresh(Object element) {

	}

	@Override
	public void reveal(Object element) {

	}

	@Override
	protected void setSelectionToWidget(List l, boolean reveal) {

	}
}
