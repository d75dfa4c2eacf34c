/* Stand-in for the maker's general utility plug-in (not available from any registry): a titled group of
 * gadgets. */
package com.fenvavio.utils.dialogs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * <code>new GadgetGroup(label)</code> opens a titled group in the gadget array: the gadgets that follow go
 * into it until an empty <code>new GadgetGroup()</code> closes it.
 */
public class GadgetGroup extends GadgetData
{
	private final boolean end;
	/** The gadgets inside the group. */
	final List<GadgetData> members = new ArrayList<>();

	/**
	 * Closes the innermost open group.
	 */
	public GadgetGroup()
	{
		super(null, SWT.NONE, null, null, null, null);
		end = true;
	}

	/**
	 * Opens a group with that title.
	 */
	public GadgetGroup(String label)
	{
		super(null, SWT.NONE, null, label, null, null);
		end = false;
	}

	/**
	 * Enables or disables the group and every gadget in it.
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		for (GadgetData member : members) {
			member.setEnabled(enabled);
		}
	}

	boolean isEnd()
	{
		return end;
	}

	@Override
	void create(Composite parent)
	{
		Group group = new Group(parent, style);
		group.setText(label != null ? label : ""); //$NON-NLS-1$
		group.setLayout(new GridLayout(2, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		widget = group;
		controls.add(group);
	}

	@Override
	void hook()
	{
	}
}
