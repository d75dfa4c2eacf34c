/* Stand-in for the maker's general utility plug-in (not available from any registry): viewer cell tool tips
 * whose links can be clicked. */
package com.fenvavio.utils.gui;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;

/**
 * Shows a viewer cell's tool tip text (the label provider's <code>getToolTipText</code>) in a {@link Link},
 * so that its <code>&lt;a&gt;</code> links can be clicked.
 */
public class LinkToolTip extends ColumnViewerToolTipSupport
{
	private final ILinkToolTipListener listener;

	private LinkToolTip(ColumnViewer viewer, int style, ILinkToolTipListener listener)
	{
		super(viewer, style, false);
		this.listener = listener;
		setHideOnMouseDown(false);
	}

	/**
	 * Enables link tool tips for the viewer's cells.
	 *
	 * @param viewer the viewer
	 * @param style <code>ToolTip.RECREATE</code> or <code>ToolTip.NO_RECREATE</code>
	 * @param listener told when a link is clicked
	 */
	public static void enableFor(ColumnViewer viewer, int style, ILinkToolTipListener listener)
	{
		new LinkToolTip(viewer, style, listener);
	}

	@Override
	protected Composite createViewerToolTipContentArea(Event event, ViewerCell cell, Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new FillLayout());
		composite.setBackground(getBackgroundColor(event));
		Link link = new Link(composite, SWT.NONE);
		link.setText(getText(event) != null ? getText(event) : ""); //$NON-NLS-1$
		link.setBackground(getBackgroundColor(event));
		link.setForeground(getForegroundColor(event));
		link.addListener(SWT.Selection, e -> {
			hide();
			listener.linkSelected(e.text);
		});
		return composite;
	}
}
