/* Stand-in for the maker's general utility plug-in (not available from any registry): writes the contents
 * of a table or tree viewer to a file. */
package com.fenvavio.utils.gui;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Saves what a viewer shows: a header row and one row per item (for a tree, every item whose parents are
 * expanded), with the visible columns in display order. Call on the UI thread.
 */
public class StructuredViewSaver
{
	private final Table table;
	private final Tree tree;

	public StructuredViewSaver(TableViewer viewer)
	{
		table = viewer.getTable();
		tree = null;
	}

	public StructuredViewSaver(TreeViewer viewer)
	{
		table = null;
		tree = viewer.getTree();
	}

	/**
	 * Writes the viewer's contents.
	 *
	 * @param fileName the file to write
	 * @param csv <code>true</code> for comma separated values, <code>false</code> for tab separated text
	 * @param addressRadix not interpreted: cells are written as shown
	 * @return whether the file was written
	 */
	public boolean dump(String fileName, boolean csv, int addressRadix)
	{
		List<Integer> columns = new ArrayList<>();
		int[] order = table != null ? table.getColumnOrder() : tree.getColumnOrder();
		List<String> header = new ArrayList<>();
		for (int index : order) {
			int width = table != null ? table.getColumn(index).getWidth() : tree.getColumn(index).getWidth();
			if (width > 0) {
				columns.add(index);
				header.add(table != null ? table.getColumn(index).getText() : tree.getColumn(index).getText());
			}
		}
		try (BufferedWriter out = Files.newBufferedWriter(Paths.get(fileName), StandardCharsets.UTF_8)) {
			writeRow(out, header, csv);
			if (table != null) {
				for (TableItem item : table.getItems()) {
					List<String> row = new ArrayList<>();
					for (int index : columns) {
						row.add(item.getText(index));
					}
					writeRow(out, row, csv);
				}
			} else {
				for (TreeItem item : tree.getItems()) {
					writeTree(out, item, columns, csv);
				}
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private void writeTree(BufferedWriter out, TreeItem item, List<Integer> columns, boolean csv) throws IOException
	{
		List<String> row = new ArrayList<>();
		for (int index : columns) {
			row.add(item.getText(index));
		}
		writeRow(out, row, csv);
		if (item.getExpanded()) {
			for (TreeItem child : item.getItems()) {
				writeTree(out, child, columns, csv);
			}
		}
	}

	private static void writeRow(BufferedWriter out, List<String> cells, boolean csv) throws IOException
	{
		for (int i = 0; i < cells.size(); i++) {
			if (i > 0) {
				out.write(csv ? ',' : '\t');
			}
			String cell = cells.get(i);
			if (csv && (cell.indexOf(',') >= 0 || cell.indexOf('"') >= 0 || cell.indexOf('\n') >= 0 || cell.indexOf('\r') >= 0)) {
				cell = '"' + cell.replace("\"", "\"\"") + '"'; //$NON-NLS-1$ //$NON-NLS-2$
			}
			out.write(cell);
		}
		out.newLine();
	}
}
