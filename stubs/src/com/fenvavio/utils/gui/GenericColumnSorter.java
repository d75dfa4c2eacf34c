/* Stand-in for the maker's general utility plug-in (not available from any registry): sorts a viewer on the
 * column whose header was clicked. */
package com.fenvavio.utils.gui;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerColumn;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * The sorter of one column: clicking the column header makes it the viewer's comparator and flips the sort
 * direction. Subclasses compare two elements on the column.
 */
public abstract class GenericColumnSorter extends ViewerComparator
{
	private final ColumnViewer viewer;
	private final Item column;
	private final int columnType;
	private int direction = 1;

	/**
	 * @param viewer the viewer
	 * @param viewerColumn the column of the viewer (a TableViewerColumn or TreeViewerColumn)
	 * @param columnType the id of the column, passed to {@link #doCompare}
	 */
	public GenericColumnSorter(ColumnViewer viewer, ViewerColumn viewerColumn, int columnType)
	{
		this.viewer = viewer;
		this.columnType = columnType;
		this.column = viewerColumn instanceof TableViewerColumn ? ((TableViewerColumn) viewerColumn).getColumn()
				: ((TreeViewerColumn) viewerColumn).getColumn();
		column.addListener(SWT.Selection, e -> setSorter(this, -direction));
	}

	/**
	 * Makes the sorter the viewer's comparator with that direction and shows the column's sort indicator.
	 *
	 * @param sorter the sorter
	 * @param direction 1 or -1 (reverses {@link #doCompare}'s order)
	 */
	public void setSorter(GenericColumnSorter sorter, int direction)
	{
		sorter.direction = direction;
		int swtDirection = direction > 0 ? SWT.UP : SWT.DOWN;
		if (sorter.column instanceof TableColumn) {
			Table table = ((TableColumn) sorter.column).getParent();
			table.setSortColumn((TableColumn) sorter.column);
			table.setSortDirection(swtDirection);
		} else {
			Tree tree = ((TreeColumn) sorter.column).getParent();
			tree.setSortColumn((TreeColumn) sorter.column);
			tree.setSortDirection(swtDirection);
		}
		if (sorter.viewer.getComparator() == sorter) {
			sorter.viewer.refresh();
		} else {
			sorter.viewer.setComparator(sorter);
		}
	}

	@Override
	public int compare(Viewer v, Object e1, Object e2)
	{
		return doCompare(v, e1, e2, columnType) * direction;
	}

	/**
	 * Compares two elements on the column.
	 *
	 * @param viewer the viewer
	 * @param e1 the first element
	 * @param e2 the second element
	 * @param columnType the column id given to the constructor
	 * @return negative, zero or positive, as for {@link java.util.Comparator}
	 */
	protected abstract int doCompare(Viewer viewer, Object e1, Object e2, int columnType);
}
