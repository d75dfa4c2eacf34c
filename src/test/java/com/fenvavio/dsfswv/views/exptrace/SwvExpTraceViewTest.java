package com.fenvavio.dsfswv.views.exptrace;

import static com.fenvavio.dsfswv.views.ViewsTestSetup.add;
import static com.fenvavio.dsfswv.views.ViewsTestSetup.answer;
import static com.fenvavio.dsfswv.views.ViewsTestSetup.buttons;
import static com.fenvavio.dsfswv.views.ViewsTestSetup.click;
import static com.fenvavio.dsfswv.views.ViewsTestSetup.find;
import static com.fenvavio.dsfswv.views.ViewsTestSetup.press;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvavio.dsfswv.InWorkbench;
import com.fenvavio.dsfswv.packets.SwvReadMemory;
import com.fenvavio.dsfswv.views.ViewsTestSetup;
import com.fenvavio.dsfswv.views.dialog.SwvBaseConfigureDialog;
import com.fenvavio.dsfswv.views.exptrace.item.SwvExpressionItem;
import com.fenvavio.dsfswv.views.exptrace.model.SwvExpTraceData;
import com.fenvavio.dsfswv.views.exptrace.model.SwvExpTraceDataItem;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The Data Trace view on a stand-in debug session, behind the licence gate, and the editor action
 * that adds to it.
 */
@RunWith(InWorkbench.class)
public class SwvExpTraceViewTest
{
	/**
	 * This is the view opened for the current test; one test replaces it after closing and
	 * reopening.
	 */
	private SwvExpTraceView view;

	@Before
	public void configure() throws Exception
	{
		// The launch must come first: show asserts that the view takes the launch's target, and
		// configure needs that target.
		ViewsTestSetup.launch();
		view = ViewsTestSetup.show(SwvExpTraceView.ID);
		ViewsTestSetup.configure(view, SwvBaseConfigureDialog.TypeDatWatch);
	}

	@After
	public void tearDown() throws Exception
	{
		// This closes the views and deletes the saved watch list, so one test's expressions never
		// reach the next.
		ViewsTestSetup.tearDown();
	}

	@Test
	public void addsBySymbolExpressionAndAddressAndLogsTheTracedAccesses()
	{
		// three rounds of the Add dialog: the global counter, traced (Next); the expression level
		// (Next); 16 bits at counter's address (Finish)
		answer(SwvExpTraceAddDialog.class, symbol -> {
			checkSymbol(symbol, "counter");
			// The boxes are in the order trace, Value, PC, Address, Read, Write, so 0 enables
			// tracing and 5 adds Write.
			List<Button> checks = buttons(symbol.getShell(), SWT.CHECK);
			click(checks.get(0));
			click(checks.get(5));
			// Each later answer is queued before the current round presses Next, so it is polling
			// when the dialog shows again.
			answer(SwvExpTraceAddDialog.class, expression -> {
				choose(expression, 1, "level");
				answer(SwvExpTraceAddDialog.class, address -> {
					find(address.getShell(), Combo.class).get(0).select(1);
					// The typed address is counter's, which makes the third item 2@ followed by
					// that address.
					choose(address, 2, "0x" + Integer.toHexString(view.getExpTraceManager().findExpTraceItem("counter").getAddress()));
					press(address.getShell(), IDialogConstants.FINISH_ID);
				});
				press(expression.getShell(), IDialogConstants.NEXT_ID);
			});
			press(symbol.getShell(), IDialogConstants.NEXT_ID);
		});
		// addExpression opens the dialog, which the queued answers drive through the three rounds.
		view.addExpression("Add", null);

		SwvExpressionItem[] items = view.getExpTraceManager().getWatchItems();
		assertEquals(3, items.length);
		assertEquals("counter", items[0].getExpression());
		assertTrue(items[0].isTracing());
		assertEquals(2, items[1].getSizeofExpression());
		assertEquals("2@0x" + Integer.toHexString(items[0].getAddress()), items[2].getExpression());
		assertFalse(items[1].isTracing() || items[2].isTracing());

		InWorkbench.processEvents(200);
		// Only counter is traced, so every logged row names counter, shows its value as 8 hex
		// digits and is a write. The row count matches the shared elementsAvailable.
		view.timerEventOccured(true, System.currentTimeMillis());
		Table log = view.getTraceDataViewer().getTable();
		assertTrue(log.isEnabled());
		assertEquals(SwvExpTraceData.getDefault().elementsAvailable, log.getItemCount());
		assertTrue(log.getItemCount() > 0);
		for (TableItem row : log.getItems())
		{
			SwvExpTraceDataItem access = (SwvExpTraceDataItem) row.getData();
			assertEquals("counter", row.getText(0));
			assertEquals(String.format("0x%08x", access.getValue()), row.getText(1));
			assertEquals(SwvExpTraceDataItem.TYPE_DATA_WRITE, access.getAccessType());
		}
	}

	@Test
	public void watchListIsSavedInTheProjectAndRestoredWithItsTrace() throws Exception
	{
		add(view, "counter", true);
		add(view, "level", false);
		// Closing the view saves its list in the project's .settings/crtTraceVariables.xml. The
		// pattern checks both items, in order, with their tracing flags.
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().hideView(view);

		File saved = ViewsTestSetup.project().getLocation().append(".settings/crtTraceVariables.xml").toFile();
		String list = Files.readString(saved.toPath());
		assertTrue(list, list.matches("(?s).*<SwvTraceManager>.*Expression=\"counter\".*Tracing=\"true\".*Expression=\"level\".*Tracing=\"false\".*"));

		// A fresh view instance restores the list when configured, and shows counter's tracing
		// flag as its row's check box.
		view = ViewsTestSetup.show(SwvExpTraceView.ID);
		// the clock is set already in this session, so Start opens no settings dialog again
		assertTrue(view.getTarget().commonConfigure(view.getTarget().getSwvProperties(), view));
		assertTrue(view.traceConfigure(SwvBaseConfigureDialog.TypeDatWatch, view.getTarget().getSwvProperties()));
		SwvExpressionItem[] items = view.getExpTraceManager().getWatchItems();
		assertEquals(2, items.length);
		assertTrue(items[0].getExpression().equals("counter") && items[0].isTracing());
		assertTrue(items[1].getExpression().equals("level") && !items[1].isTracing());
		assertTrue(view.getExpressionItemViewer().getTable().getItem(0).getChecked());
	}

	@Test
	public void valueCellWritesTargetMemoryAndShowsItReadBack() throws Exception
	{
		add(view, "level", false);
		SwvExpressionItem level = view.getExpTraceManager().findExpTraceItem("level");
		TableViewer list = view.getExpressionItemViewer();
		// The format is set to %d first, so the value cell shows -7 in decimal.
		edit(list, level, 2, "%d");
		edit(list, level, 1, "-7");

		assertEquals("-7", list.getTable().getItem(0).getText(1));
		// One 2-byte element at level's address reads back -7 as a little-endian two's-complement
		// short: 0xf9, 0xff.
		SwvReadMemory read = new SwvReadMemory(level.getAddress(), (byte) 2, (short) 1);
		read.post(view.getTarget().getSwvManager());
		assertArrayEquals(new byte[] { (byte) 0xf9, (byte) 0xff }, read.getBytes());
	}

	@Test
	public void refusedTraceUnitAndFailedReadAreReported()
	{
		InWorkbench.loggedErrors().clear();
		// This 3-byte item at 0x100 is refused by the watchpoint unit, so it stays untraced with
		// its box cleared. The read of its value fails too, and both failures are logged.
		add(view, "3@0x100", true);

		SwvExpressionItem item = view.getExpTraceManager().findExpTraceItem("3@0x100");
		assertFalse(item.isTracing());
		assertFalse(view.getExpressionItemViewer().getTable().getItem(0).getChecked());
		String errors = InWorkbench.loggedErrors().toString();
		assertTrue(errors, errors.contains("SwvConfigureWatchpointForTrace: bad comparator settings"));
		assertTrue(errors, errors.contains("Cannot read 1 x 3 bytes at 0x00000100"));
	}

	@Test
	public void saveWritesTheTraceLogAsShown() throws Exception
	{
		add(view, "counter", true);
		InWorkbench.processEvents(200);
		view.timerEventOccured(true, System.currentTimeMillis());
		File csv = File.createTempFile("trace", ".csv");
		csv.deleteOnExit();

		assertTrue(view.traceSave(csv.getPath()));
		List<String> lines = Files.readAllLines(csv.toPath());
		Table log = view.getTraceDataViewer().getTable();
		assertTrue(log.getItemCount() > 0);
		// The file has one header line plus one line per row; its first and last lines are
		// compared with cells built in column order.
		assertEquals(log.getItemCount() + 1, lines.size());
		assertEquals(cells(log, null), lines.get(0));
		assertEquals(cells(log, log.getItem(log.getItemCount() - 1)), lines.get(lines.size() - 1));
	}

	@Test
	public void editorActionAddsTheSelectedTextOnlyToAStartedView() throws Exception
	{
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		ITextEditor editor = (ITextEditor) IDE.openEditor(page, ViewsTestSetup.project().getFile("main.c"), "org.eclipse.ui.DefaultTextEditor");
		// This selects only the name counter in main.c's first line, 13 characters in, after
		// "volatile int ".
		editor.selectAndReveal("volatile int ".length(), "counter".length());
		IAction action = ((ActionContributionItem) editor.getEditorSite().getActionBars().getToolBarManager()
				.find("com.fenvavio.dsfswv.SwvExpTraceAction")).getAction();
		answer(SwvExpTraceAddDialog.class, dialog -> press(dialog.getShell(), IDialogConstants.FINISH_ID));
		action.run();
		assertEquals("counter", view.getExpTraceManager().getWatchItems()[0].getExpression());

		// closed, the view is no longer started: the action shows it again and opens no Add dialog
		page.hideView(view);
		page.activate(editor);
		InWorkbench.loggedErrors().clear();
		boolean[] opened = new boolean[1];
		Display display = Display.getCurrent();
		// The timer fires at 1000 ms, inside the 1200 ms of event processing below. It records
		// whether an Add dialog opened and closes any it finds.
		display.timerExec(1000, () -> {
			for (Shell shell : display.getShells())
			{
				if (shell.getData() instanceof SwvExpTraceAddDialog)
				{
					opened[0] = true;
					shell.close();
				}
			}
		});
		action.run();
		InWorkbench.processEvents(1200);
		page.closeAllEditors(false);
		assertFalse(opened[0]);
		assertTrue(InWorkbench.loggedErrors().toString(), InWorkbench.loggedErrors().isEmpty());
		// The action showed the view again, but left it unconfigured.
		assertFalse(((SwvExpTraceView) page.findView(SwvExpTraceView.ID)).isConfigured());
	}

	@Test
	public void checkedSymbolIsAddedAfterTheSymbolTreeIsSorted()
	{
		answer(SwvExpTraceAddDialog.class, dialog -> {
			checkSymbol(dialog, "counter");
			// A Selection on column 0's header sorts the tree after counter is checked; counter
			// must still be the item added.
			find(dialog.getShell(), Tree.class).get(0).getColumn(0).notifyListeners(SWT.Selection, new Event());
			press(dialog.getShell(), IDialogConstants.FINISH_ID);
		});
		view.addExpression("Add", null);

		SwvExpressionItem[] items = view.getExpTraceManager().getWatchItems();
		assertEquals(1, items.length);
		assertEquals("counter", items[0].getExpression());
	}

	@Test
	public void floatFormatsWithAnExponentOrAUnitShowTheTracedValues()
	{
		add(view, "counter", true);
		SwvExpressionItem counter = view.getExpTraceManager().findExpTraceItem("counter");
		for (String format : new String[] { "%e", "%.2f V" })
		{
			edit(view.getExpressionItemViewer(), counter, 2, format);
			assertEquals(format, counter.getFormatString());
			InWorkbench.processEvents(200);
			view.timerEventOccured(true, System.currentTimeMillis());
			TableItem row = view.getTraceDataViewer().getTable().getItem(0);
			// The traced 32 bits are taken as a float, and the row must equal String.format of
			// that float in each format.
			float value = Float.intBitsToFloat(((SwvExpTraceDataItem) row.getData()).getValue());
			assertEquals(String.format(format, value), row.getText(1));
		}
	}

	@Test
	public void configuringAgainWithoutUnconfigureKeepsTheTraces() throws Exception
	{
		add(view, "counter", true);
		// A second traceConfigure without unconfigure still returns true and leaves counter
		// tracing.
		assertTrue(view.traceConfigure(SwvBaseConfigureDialog.TypeDatWatch, view.getTarget().getSwvProperties()));
		assertTrue(view.getExpTraceManager().findExpTraceItem("counter").isTracing());
	}

	@Test
	public void valueOfAThreeByteItemIsNotWritten()
	{
		add(view, "3@0x100", false);
		InWorkbench.loggedErrors().clear();
		// Editing the value of the 3-byte item must log no write failure.
		edit(view.getExpressionItemViewer(), view.getExpTraceManager().findExpTraceItem("3@0x100"), 1, "5");
		String errors = InWorkbench.loggedErrors().toString();
		assertFalse(errors, errors.contains("Cannot write"));
	}

	/** Checks a symbol of the Add dialog's tree as the user does. */
	private static void checkSymbol(SwvExpTraceAddDialog dialog, String name)
	{
		Tree globals = find(dialog.getShell(), Tree.class).get(0);
		for (TreeItem item : globals.getItems())
		{
			if (item.getText().equals(name))
			{
				// The item is checked, then a Selection with detail CHECK is sent: the event the
				// dialog's listener gets when a user ticks the box.
				item.setChecked(true);
				Event check = new Event();
				check.item = item;
				check.detail = SWT.CHECK;
				globals.notifyListeners(SWT.Selection, check);
			}
		}
	}

	/** Selects the n-th source (radio button) of the Add dialog and types into its field. */
	private static void choose(SwvExpTraceAddDialog dialog, int source, String text)
	{
		List<Button> radios = buttons(dialog.getShell(), SWT.RADIO);
		// All radios are cleared first because click toggles the selection, so the chosen one ends
		// up selected.
		radios.forEach(radio -> radio.setSelection(false));
		click(radios.get(source));
		List<Text> fields = find(dialog.getShell(), Text.class);
		// Read-only texts are dropped; the editable field for source n is then field n - 1.
		fields.removeIf(field -> (field.getStyle() & SWT.READ_ONLY) != 0);
		fields.get(source - 1).setText(text);
	}

	/** Edits a cell as the user does: opens its editor, types and presses Enter. */
	private static void edit(TableViewer viewer, Object element, int column, String text)
	{
		// editElement opens the column's cell editor, and the visible Text in the table is that
		// editor. DefaultSelection then applies the typed text, as Enter does.
		viewer.editElement(element, column);
		for (Text editor : find(viewer.getTable(), Text.class))
		{
			if (editor.isVisible())
			{
				editor.setText(text);
				editor.notifyListeners(SWT.DefaultSelection, new Event());
			}
		}
	}

	/** @return the cells of a row (the headers for null) as the CSV file has them */
	private static String cells(Table table, TableItem row)
	{
		StringBuilder line = new StringBuilder();
		// Cells go in display order, joined by commas, using the header text when row is null.
		for (int column : table.getColumnOrder())
		{
			TableColumn header = table.getColumn(column);
			line.append(line.length() > 0 ? "," : "").append(row == null ? header.getText() : row.getText(column));
		}
		return line.toString();
	}
}
