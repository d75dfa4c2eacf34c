/*
 * Checks the interrupt viewer after one forced refresh. It shows the view, configures it with type
 * 1 and calls timerEventOccured directly. It then checks the displayed tree rows and the shared
 * SwvInterruptHeader model.
 */
package com.fenvavio.dsfswv.views.interrupt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvavio.dsfswv.InWorkbench;
import com.fenvavio.dsfswv.views.ViewsTestSetup;
import com.fenvavio.dsfswv.views.interrupt.model.SwvInterruptDataItem;
import com.fenvavio.dsfswv.views.interrupt.model.SwvInterruptHeader;

import java.util.Set;
import java.util.TreeSet;

import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;

/**
 * Interrupt statistics, from the configure that follows the licence gate to a refresh of the
 * view.
 */
@RunWith(InWorkbench.class)
public class InterruptViewTest
{
	@Rule
	public final TestRule session = ViewsTestSetup.session();

	@Test
	public void interruptsCountTheProgramsHandlers() throws Exception
	{
		SwvInterruptViewer view = ViewsTestSetup.show("com.fenvavio.dsfswv.views.SwvInterruptViewer");
		ViewsTestSetup.configure(view, 1);
		// Gives the work and UI events started by configure 300 ms to run before the refresh is
		// forced.
		InWorkbench.processEvents(300);
		view.timerEventOccured(true, System.currentTimeMillis());
		// A TreeSet sorts the names, so the expected string below does not depend on the order of
		// the tree rows.
		Set<String> rows = new TreeSet<String>();
		for (TreeItem row : ((Tree) view.getControl().getChildren()[0]).getItems())
		{
			rows.add(row.getText(0));
			// Column 1 holds the hit count: parseInt fails the test on non-numeric text, and every
			// listed interrupt must have been counted at least once.
			assertTrue(row.getText(1), Integer.parseInt(row.getText(1)) > 0);
		}
		// the simulated interrupts 15..17 are named after the ELF's handlers
		assertEquals("[SysTick_Handler[0xf], TIM2_IRQHandler[0x10], USART1_IRQHandler[0x11]]", rows.toString());
		for (Object item : SwvInterruptHeader.getDefault().getData())
		{
			SwvInterruptDataItem interrupt = (SwvInterruptDataItem) item;
			// Only interrupts counted twice or more have a gap between hits, so only they must
			// have a positive minimum and a maximum at least as large; for example, gaps of 4 and
			// 9 give min 4 and max 9.
			assertTrue(interrupt.intName, interrupt.intCount < 2 || interrupt.maxTimeBetween >= interrupt.minTimeBetween && interrupt.minTimeBetween > 0);
		}
	}
}
