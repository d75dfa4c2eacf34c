/* Stand-in for the maker's general utility plug-in (not available from any registry): SWT layout helpers. */
package com.fenvavio.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Static SWT helpers.
 */
public final class SWTUtils
{
	private SWTUtils()
	{
	}

	/**
	 * @return a new composite with a grid layout of that many columns, filling its parent's grid cell
	 */
	public static Composite createStandardComposite(Composite parent, int numColumns)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(numColumns, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		return composite;
	}

	/**
	 * Gives the control grid data of that style spanning that many columns.
	 */
	public static void setLayoutData(Control control, int horizontalSpan, int gridDataStyle)
	{
		GridData data = new GridData(gridDataStyle);
		data.horizontalSpan = horizontalSpan;
		control.setLayoutData(data);
	}
}
