package com.fenvavio.dsfswv.views.canvas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenvavio.dsfswv.Activator;
import com.fenvavio.dsfswv.InWorkbench;
import com.fenvavio.dsfswv.controller.ISwvPacketListener;
import com.fenvavio.dsfswv.packets.SwvRequestIntTraceLogAndOSEvent;
import com.fenvavio.dsfswv.views.ViewsTestSetup;
import com.fenvavio.dsfswv.views.canvas.model.SwvInterruptTraceAndOSEventItem;
import com.fenvavio.dsfswv.views.dialog.SwvBaseConfigureDialog;

import java.util.Arrays;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ScrollBar;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;

/**
 * Interrupt trace and OS event graphs, from the configure that follows the licence gate
 * to a refresh of the view.
 */
@RunWith(InWorkbench.class)
public class TraceGraphViewsTest
{
	@Rule
	public final TestRule session = ViewsTestSetup.session();

	/**
	 * Configures the view as Start does and refreshes it.
	 *
	 * @return the interrupt (or task) numbers that have a row, in row order from the top
	 */
	private static int[] traceRefreshed(SwvCanvas view) throws Exception
	{
		ViewsTestSetup.configure(view, SwvBaseConfigureDialog.TypeInterrupt);
		InWorkbench.processEvents(300);
		view.timerEventOccured(true, System.currentTimeMillis());
		InWorkbench.processEvents(100);
		assertTrue("trace elements", view.stub.el_count > 0);
		// the whole trace is fetched and its elements are of the named sources
		assertEquals(view.stub.el_count, view.trcinf.el_count);
		int[] rows = new int[view.stub.num_rows];
		for (int i = 0; i < view.sym_info.name_cnt; i++)
		{
			if (view.stub.remap[i] != 0)
			{
				rows[view.stub.remap[i] - 1] = i;
			}
		}
		for (int i = 0; i < view.trcinf.el_count; i++)
		{
			assertTrue(view.stub.remap[view.trcinf.items[i].int_num] != 0);
		}
		return rows;
	}

	@Test
	public void interruptTraceHasARowPerHandler() throws Exception
	{
		SwvIntTrace view = ViewsTestSetup.show("com.fenvavio.dsfswv.views.SwvIntTrace");
		assertArrayEquals(new int[] { 17, 16, 15, 0 }, traceRefreshed(view));
		assertEquals("SysTick_Handler", view.sym_info.names[15]);
		assertEquals("USART1_IRQHandler", view.sym_info.names[17]);
	}

	@Test
	public void osEventTraceHasARowPerTaskOnceTheOsFlagIsSet() throws Exception
	{
		SwvOSAppTrace view = ViewsTestSetup.show("com.fenvavio.dsfswv.views.SwvOSAppTrace");
		// no dialog sets the OS flag: it is set in the launch's SWV attribute
		ILaunchConfigurationWorkingCopy wc = view.getTarget().getLaunch().getLaunchConfiguration().getWorkingCopy();
		wc.setAttribute("SWV", "osFlag=true\n");
		wc.doSave();
		assertArrayEquals(new int[] { 3, 2, 1, 0 }, traceRefreshed(view));
		assertEquals("[Idle, Task1, Task2, Task3]", Arrays.toString(view.sym_info.names));
	}

	/**
	 * Runs the view's tool bar action with that tool tip (a radio button is checked first, as a
	 * click does).
	 */
	private static void press(SwvCanvas view, String tip)
	{
		for (IContributionItem item : view.getViewSite().getActionBars().getToolBarManager().getItems())
		{
			IAction action = item instanceof ActionContributionItem ? ((ActionContributionItem) item).getAction() : null;
			if (action != null && Messages.getString(tip).equals(action.getToolTipText()))
			{
				if (action.getStyle() == IAction.AS_RADIO_BUTTON)
				{
					action.setChecked(true);
				}
				action.run();
				return;
			}
		}
		fail(tip);
	}

	/**
	 * Drags the graph's horizontal scroll bar to that column.
	 */
	private static void scroll(SwvCanvas view, int col)
	{
		ScrollBar bar = ViewsTestSetup.find(view.sashForm, Canvas.class).get(3).getHorizontalBar();
		bar.setSelection(col);
		bar.notifyListeners(SWT.Selection, new Event());
		assertEquals(col, view.view.left_col);
	}

	/**
	 * @return the column that puts the view center on that time
	 */
	private static int centeredOn(SwvCanvas view, double ts)
	{
		return (int) ((ts - view.stub.time_1st) / view.wdata.time_per_column - view.view.size_col / 2.0);
	}

	@Test
	public void nextFromInsideAnElementGoesToTheOneAfterIt() throws Exception
	{
		SwvIntTrace view = ViewsTestSetup.show("com.fenvavio.dsfswv.views.SwvIntTrace");
		traceRefreshed(view);
		SwvInterruptTraceAndOSEventItem[] items = view.trcinf.items;
		int k = view.trcinf.el_count / 2;
		while (items[k].delta <= view.wdata.time_per_column)
		{
			k++;
		}
		// the view center a column into element k
		scroll(view, (int) ((items[k].ts - view.stub.time_1st) / view.wdata.time_per_column) + 1 - (view.view.size_col + 1) / 2);
		press(view, "SwvCanvas.14");
		assertEquals(centeredOn(view, items[k + 1].ts), view.view.left_col);
	}

	@Test
	public void nextInTheEventViewCentersTheNextElement() throws Exception
	{
		SwvIntTrace view = ViewsTestSetup.show("com.fenvavio.dsfswv.views.SwvIntTrace");
		traceRefreshed(view);
		press(view, "SwvCanvas.5");
		SwvInterruptTraceAndOSEventItem[] items = view.trcinf.items;
		int k = view.trcinf.el_count / 2, w = view.wdata.ev_log_width, half = (view.view.size_col + 1) / 2;
		assertEquals(2, w);
		scroll(view, items[k].ev_log_dist * w - half);
		press(view, "SwvCanvas.14");
		assertEquals(items[k + 1].ev_log_dist * w - half, view.view.left_col);
	}

	@Test
	public void logViewKeepsTheHandlerOfAHalfShownElementOnTheStack() throws Exception
	{
		SwvIntTrace view = ViewsTestSetup.show("com.fenvavio.dsfswv.views.SwvIntTrace");
		traceRefreshed(view);
		press(view, "SwvCanvas.8");
		SwvInterruptTraceAndOSEventItem[] items = view.trcinf.items;
		int k = view.trcinf.el_count / 2;
		for (int slot = 1; slot <= 2; slot++)
		{
			// the left edge one, then two slots into element k: only its exit half shows
			scroll(view, (items[k].ev_log_dist + slot) * view.wdata.ev_log_width);
			assertEquals(k, view.view.el_1st);
			assertTrue(view.view.el_2nd);
			assertEquals(2, view.view.stack_pos);
			assertEquals(items[k].int_num, view.view.int_stack[1]);
		}
	}

	/**
	 * Configures the view with a capture of 1100 interrupts, more than one batch of 1024, and
	 * refreshes it once they are taken.
	 */
	private static void largeTrace(SwvCanvas view) throws Exception
	{
		IPreferenceStore prefs = Activator.getDefault().getPreferenceStore();
		prefs.setValue("interruptscapturesize", 1100);
		try
		{
			ViewsTestSetup.configure(view, SwvBaseConfigureDialog.TypeInterrupt);
			InWorkbench.processEvents(1000);
			view.timerEventOccured(true, System.currentTimeMillis());
			InWorkbench.processEvents(100);
		}
		finally
		{
			prefs.setToDefault("interruptscapturesize");
		}
		assertEquals(1100, view.stub.el_count);
	}

	@Test
	public void aTraceLargerThanABatchIsDrawnOnceRefreshed() throws Exception
	{
		SwvIntTrace view = ViewsTestSetup.show("com.fenvavio.dsfswv.views.SwvIntTrace");
		largeTrace(view);
		// the first batch, for the view at the trace start
		assertEquals(0, view.trcinf.el_1st);
		assertEquals(1024, view.trcinf.el_count);
	}

	@Test
	public void previousFromAnEarlyBatchGoesToTheElementBeforeIt() throws Exception
	{
		SwvIntTrace view = ViewsTestSetup.show("com.fenvavio.dsfswv.views.SwvIntTrace");
		largeTrace(view);
		// the elements from 300 to 900 of the first batch, and the widest gap before one of them
		double[] ts = new double[901], end = new double[901];
		int k = 300;
		for (int i = 299; i <= 900; i++)
		{
			SwvInterruptTraceAndOSEventItem item = view.trcinf.items[i - view.trcinf.el_1st];
			ts[i] = item.ts;
			end[i] = item.ts + item.delta;
			if (i > 300 && ts[i] - end[i - 1] > ts[k] - end[k - 1])
			{
				k = i;
			}
		}
		while ((view.view.size_col / 2 + 2) * view.wdata.time_per_column > ts[k] - end[k - 1])
		{
			press(view, "SwvCanvas.12");
		}
		// a later batch, then one from element k with the view center in the gap before it
		scroll(view, view.wdata.full_width - view.view.size_col - 1);
		scroll(view, (int) ((end[k - 1] - view.stub.time_1st) / view.wdata.time_per_column) + 1);
		assertEquals(k, view.trcinf.el_1st);
		press(view, "SwvCanvas.16");
		assertEquals(centeredOn(view, ts[k - 1]), view.view.left_col);
	}

	@Test
	public void aFailedBatchRequestEndsTheSearch() throws Exception
	{
		SwvIntTrace view = ViewsTestSetup.show("com.fenvavio.dsfswv.views.SwvIntTrace");
		largeTrace(view);
		// zoomed in, the last batch: the few elements at the end
		press(view, "SwvCanvas.12");
		press(view, "SwvCanvas.12");
		scroll(view, view.wdata.full_width - view.view.size_col - 1);
		int seen = 0, nxt = 15;
		for (int i = 0; i < view.trcinf.el_count; i++)
		{
			seen |= 1 << view.trcinf.items[i].int_num;
		}
		while ((seen >> nxt & 1) != 0)
		{
			nxt++;
		}
		assertTrue("a handler not in the last batch", nxt <= 17);
		// the next ten batch requests fail, where the search should ask for one
		int[] failed = new int[1];
		ISwvPacketListener refuse = (type, packet) -> {
			if (type == ISwvPacketListener.REPLY_RECEIVED && packet instanceof SwvRequestIntTraceLogAndOSEvent
					&& ((SwvRequestIntTraceLogAndOSEvent) packet).type == 3 && failed[0]++ < 10)
			{
				packet.setError("refused");
			}
		};
		view.getTarget().getSwvManager().addListener(refuse);
		try
		{
			// a click on the left arrow of the handler's row: search backward for it
			Event click = new Event();
			click.x = 5;
			click.y = view.stub.remap[nxt] * 20 - 15 - view.wdata.origin_y;
			ViewsTestSetup.find(view.sashForm, Canvas.class).get(1).notifyListeners(SWT.MouseDown, click);
		}
		finally
		{
			view.getTarget().getSwvManager().removeListener(refuse);
		}
		assertEquals(1, failed[0]);
	}

	@Test
	public void eventViewOpensAtTheElementTheTimeViewShowedFirst() throws Exception
	{
		SwvIntTrace view = ViewsTestSetup.show("com.fenvavio.dsfswv.views.SwvIntTrace");
		largeTrace(view);
		// the last batch, then one from the middle of the trace
		scroll(view, view.wdata.full_width - view.view.size_col - 1);
		scroll(view, view.wdata.full_width / 2);
		assertTrue(view.trcinf.el_1st > 0);
		SwvInterruptTraceAndOSEventItem first = view.trcinf.items[view.view.el_1st];
		int slot = view.view.el_2nd ? first.ev_log_delta : first.ev_log_dist;
		press(view, "SwvCanvas.5");
		assertEquals(slot * view.wdata.ev_log_width, view.view.left_col);
	}
}
