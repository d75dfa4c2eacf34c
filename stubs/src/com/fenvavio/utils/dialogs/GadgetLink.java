/* Stand-in for the maker's general utility plug-in (not available from any registry): a gadget showing text
 * with links. */
package com.fenvavio.utils.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;

/**
 * A {@link Link} showing text with <code>&lt;a&gt;</code> links; a click calls the listener (the event's
 * <code>text</code> is the link's href, or its text).
 */
public class GadgetLink extends GadgetData
{
	private final String text;
	private final Listener listener;

	/**
	 * @param style the link's style
	 * @param label a label shown before the link, may be <code>null</code>
	 * @param text the text with links
	 * @param listener told when a link is selected
	 */
	public GadgetLink(int style, String label, String text, Listener listener)
	{
		super(null, style, null, label, null, null);
		this.text = text;
		this.listener = listener;
	}

	@Override
	void create(Composite parent)
	{
		if (label != null) {
			createLabel(parent);
		}
		Link link = new Link(parent, style);
		link.setText(text != null ? text : ""); //$NON-NLS-1$
		widget = link;
		add(link, label != null ? 1 : 2);
	}

	@Override
	void hook()
	{
		if (listener != null) {
			widget.addListener(SWT.Selection, listener);
		}
	}
}
