package com.fenvavio.dsfswv.views.canvas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvavio.dsfswv.InWorkbench;
import com.fenvavio.dsfswv.views.ViewsTestSetupB;
import com.fenvavio.dsfswv.views.helpers.SwvProperties;

import java.util.Arrays;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * J11 interrupt trace and J12 OS event graphs, from the configure that follows the licence gate
 * to a refresh of the view.
 */
@RunWith(InWorkbench.class)
public class TraceGraphViewsTest
{
	@AfterClass
	public static void end() throws Exception
	{
		ViewsTestSetupB.end();
	}

	/**
	 * @return the interrupt (or task) numbers that have a row, in row order from the top
	 */
	private static int[] traceRefreshed(SwvCanvas view, SwvProperties props) throws Exception
	{
		assertTrue(view.traceConfigure(1, props));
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
		SwvIntTrace view = ViewsTestSetupB.show(SwvIntTrace.class, "com.fenvavio.dsfswv.views.SwvIntTrace");
		try
		{
			int[] rows = traceRefreshed(view, ViewsTestSetupB.configure(view));
			assertArrayEquals(new int[] { 17, 16, 15, 0 }, rows);
			assertEquals("SysTick_Handler", view.sym_info.names[15]);
			assertEquals("USART1_IRQHandler", view.sym_info.names[17]);
		}
		finally
		{
			ViewsTestSetupB.close(view);
		}
	}

	@Test
	public void osEventTraceHasARowPerTaskOnceTheOsFlagIsSet() throws Exception
	{
		SwvOSAppTrace view = ViewsTestSetupB.show(SwvOSAppTrace.class, "com.fenvavio.dsfswv.views.SwvOSAppTrace");
		try
		{
			// no dialog sets the OS flag: it is set in the launch's SWV attribute
			ILaunchConfigurationWorkingCopy wc = view.getTarget().getLaunch().getLaunchConfiguration().getWorkingCopy();
			wc.setAttribute("SWV", "osFlag=true\n");
			wc.doSave();
			int[] rows = traceRefreshed(view, ViewsTestSetupB.configure(view));
			assertArrayEquals(new int[] { 3, 2, 1, 0 }, rows);
			assertEquals("[Idle, Task1, Task2, Task3]", Arrays.toString(view.sym_info.names));
		}
		finally
		{
			ViewsTestSetupB.close(view);
		}
	}
}
