/* Stand-in for the maker's general utility plug-in (not available from any registry): lets the user show
 * and hide a viewer's columns, and keeps column widths and order in a memento. */
package com.fenvavio.utils.gui;

import java.util.Arrays;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.AbstractColumnLayout;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IMemento;

/**
 * A dialog listing a table or tree viewer's columns with check boxes: unchecked columns are hidden (width
 * 0), checked ones shown again with their former width.
 */
public class ColumnSelectorDialog extends Dialog
{
	/** Whether the dialog can be used here. */
	public static final boolean SUPPORTED = true;

	private static final String HIDDEN_WIDTH = "ColumnSelectorDialog.width"; //$NON-NLS-1$
	private static final String TAG_ORDER = "columnOrder"; //$NON-NLS-1$
	private static final String TAG_WIDTHS = "columnWidths"; //$NON-NLS-1$
	private static final int DEFAULT_WIDTH = 100;

	private final Control control;
	private final String title;
	private Table list;

	/**
	 * @param parentShell the parent shell
	 * @param viewer a table or tree viewer
	 * @param title the title of the viewer's view
	 */
	public ColumnSelectorDialog(Shell parentShell, ColumnViewer viewer, String title)
	{
		super(parentShell);
		this.control = viewer.getControl();
		this.title = title;
	}

	public static String getTitle()
	{
		return "Select Columns..."; //$NON-NLS-1$
	}

	public static String getDescription()
	{
		return "Choose the columns to show"; //$NON-NLS-1$
	}

	/**
	 * @return no image: the action shows its text
	 */
	public static ImageDescriptor getImageDescriptor()
	{
		return null;
	}

	/**
	 * Saves the viewer's column widths and order into the memento.
	 */
	public static void getColumnProperties(ColumnViewer viewer, IMemento memento)
	{
		Control control = viewer.getControl();
		Item[] columns = getColumns(control);
		int[] widths = new int[columns.length];
		for (int i = 0; i < columns.length; i++) {
			widths[i] = getWidth(columns[i]);
		}
		memento.putString(TAG_WIDTHS, join(widths));
		memento.putString(TAG_ORDER, join(getOrder(control)));
	}

	/**
	 * Restores the viewer's column widths and order from the memento (if it holds them for as many columns).
	 */
	public static void setColumnProperties(ColumnViewer viewer, IMemento memento)
	{
		Control control = viewer.getControl();
		Item[] columns = getColumns(control);
		int[] widths = split(memento.getString(TAG_WIDTHS));
		int[] order = split(memento.getString(TAG_ORDER));
		if (widths.length == columns.length) {
			for (int i = 0; i < columns.length; i++) {
				setWidth(columns[i], widths[i]);
			}
		}
		if (order.length == columns.length) {
			if (control instanceof Table) {
				((Table) control).setColumnOrder(order);
			} else {
				((Tree) control).setColumnOrder(order);
			}
		}
	}

	@Override
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		shell.setText(getTitle());
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite composite = (Composite) super.createDialogArea(parent);
		Label label = new Label(composite, SWT.NONE);
		label.setText(title != null ? getDescription() + " (" + title + ")" : getDescription()); //$NON-NLS-1$ //$NON-NLS-2$
		list = new Table(composite, SWT.CHECK | SWT.BORDER | SWT.V_SCROLL);
		list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Item[] columns = getColumns(control);
		for (int index : getOrder(control)) {
			TableItem item = new TableItem(list, SWT.NONE);
			item.setText(columns[index].getText());
			item.setChecked(getWidth(columns[index]) > 0);
			item.setData(columns[index]);
		}
		return composite;
	}

	@Override
	protected void okPressed()
	{
		for (TableItem item : list.getItems()) {
			Item column = (Item) item.getData();
			int width = getWidth(column);
			if (item.getChecked() && width == 0) {
				Object old = column.getData(HIDDEN_WIDTH);
				setWidth(column, old instanceof Integer && (Integer) old > 0 ? (Integer) old : DEFAULT_WIDTH);
			} else if (!item.getChecked() && width > 0) {
				column.setData(HIDDEN_WIDTH, width);
				setWidth(column, 0);
			}
		}
		super.okPressed();
	}

	private static Item[] getColumns(Control control)
	{
		return control instanceof Table ? ((Table) control).getColumns() : ((Tree) control).getColumns();
	}

	private static int[] getOrder(Control control)
	{
		return control instanceof Table ? ((Table) control).getColumnOrder() : ((Tree) control).getColumnOrder();
	}

	private static int getWidth(Item column)
	{
		return column instanceof TableColumn ? ((TableColumn) column).getWidth() : ((TreeColumn) column).getWidth();
	}

	/* Sets the width, also in the column layout of the viewer's parent when it has one. */
	private static void setWidth(Item column, int width)
	{
		Control control = column instanceof TableColumn ? ((TableColumn) column).getParent()
				: ((TreeColumn) column).getParent();
		Layout layout = control.getParent().getLayout();
		if (layout instanceof AbstractColumnLayout) {
			((AbstractColumnLayout) layout).setColumnData(column, new ColumnPixelData(width, width > 0));
		}
		if (column instanceof TableColumn) {
			((TableColumn) column).setWidth(width);
			((TableColumn) column).setResizable(width > 0);
		} else {
			((TreeColumn) column).setWidth(width);
			((TreeColumn) column).setResizable(width > 0);
		}
		control.getParent().layout();
	}

	private static String join(int[] values)
	{
		return Arrays.toString(values).replaceAll("[\\[\\] ]", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static int[] split(String text)
	{
		if (text == null || text.isEmpty()) {
			return new int[0];
		}
		try {
			return Arrays.stream(text.split(",")).mapToInt(Integer::parseInt).toArray(); //$NON-NLS-1$
		} catch (NumberFormatException e) {
			return new int[0];
		}
	}
}
