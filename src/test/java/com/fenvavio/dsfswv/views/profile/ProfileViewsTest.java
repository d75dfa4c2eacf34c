/*
 * Drives the profile and performance-counter viewers through configure type 2, a settle wait and
 * one forced refresh, then reads their widgets and the shared SwvProfileHeader model. The profile
 * test compares rows against the function symbols of the project's program. The painting test uses
 * SWT resource tracking to catch text layouts the bar cells leave undisposed.
 */
package com.fenvavio.dsfswv.views.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvavio.dsfswv.InWorkbench;
import com.fenvavio.dsfswv.stubs.cdt.ElfSymbolTable;
import com.fenvavio.dsfswv.views.ViewsTestSetup;
import com.fenvavio.dsfswv.views.profile.model.SwvProfileHeader;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.graphics.DeviceData;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;

/**
 * Profile and performance counters, from the configure that follows the licence gate to a
 * refresh of the view.
 */
@RunWith(InWorkbench.class)
public class ProfileViewsTest
{
	@Rule
	public final TestRule session = ViewsTestSetup.session();

	@Test
	public void profileListsTheSampledFunctionsOfTheProgram() throws Exception
	{
		SwvProfileViewer view = ViewsTestSetup.show(SwvProfileViewer.ID);
		ViewsTestSetup.configure(view, 2);
		InWorkbench.processEvents(300);
		view.timerEventOccured(true, System.currentTimeMillis());
		Set<String> functions = new HashSet<String>();
		// Only symbols flagged as functions count, so a row named after a data symbol fails the
		// check below.
		for (ElfSymbolTable.Symbol s : ElfSymbolTable.read(ViewsTestSetup.project().getFile(ViewsTestSetup.PROGRAM).getLocation().toOSString()))
		{
			if (s.function)
			{
				functions.add(s.name);
			}
		}
		Set<String> rows = new HashSet<String>();
		long samples = 0;
		for (TreeItem row : view.getView().getTree().getItems())
		{
			rows.add(row.getText(0));
			// Column 1 is each function's sample count.
			samples += Long.parseLong(row.getText(1));
		}
		assertTrue(rows.toString(), rows.contains("work") && functions.containsAll(rows));
		SwvProfileHeader header = SwvProfileHeader.getDefault();
		// Every sample is either in a listed function or counted as unknown; for example, rows of
		// 40 and 50 with 10 unknown require totalSamples of 100.
		assertEquals(header.totalSamples, samples + header.getDataGroup(0).unknownCount);
	}

	@Test
	public void performanceCountersShowTheCycleCounts() throws Exception
	{
		SwvPerfCounterViewer view = ViewsTestSetup.show("com.fenvavio.dsfswv.views.SwvPerfCounterViewer");
		ViewsTestSetup.configure(view, 2);
		InWorkbench.processEvents(300);
		view.timerEventOccured(true, System.currentTimeMillis());
		TableItem[] rows = ((Table) view.getControl().getChildren()[0]).getItems();
		assertEquals(8, rows.length);
		// Column 1 is formatted with thousands separators, so "1,234" is parsed as 1234.
		assertTrue(rows[1].getText(1), Long.parseLong(rows[1].getText(1).replace(",", "")) > 0);
	}

	@Test
	public void paintingTheBarCellsKeepsNoTextLayout() throws Exception
	{
		SwvProfileViewer view = ViewsTestSetup.show(SwvProfileViewer.ID);
		ViewsTestSetup.configure(view, 2);
		InWorkbench.processEvents(300);
		view.timerEventOccured(true, System.currentTimeMillis());
		Tree tree = view.getView().getTree();
		// With tracking on, the display records each graphics resource it allocates in DeviceData,
		// with an Error holding the allocation stack, until the resource is disposed.
		tree.getDisplay().setTracking(true);
		try
		{
			tree.redraw();
			tree.update();
			InWorkbench.processEvents(300);
			DeviceData data = tree.getDisplay().getDeviceData();
			int kept = 0;
			for (int i = 0; i < data.objects.length; i++)
			{
				// A TextLayout whose allocation stack passes through SwvBarLabelProvider was made
				// by the bar painting and is still undisposed.
				if (data.objects[i] instanceof TextLayout && Arrays.toString(data.errors[i].getStackTrace()).contains("SwvBarLabelProvider"))
				{
					kept++;
				}
			}
			assertEquals(0, kept);
		}
		finally
		{
			// Tracking is turned off even when an assertion fails, so it does not carry into later
			// tests on the same display.
			tree.getDisplay().setTracking(false);
		}
	}
}
