package com.fenvavio.dsfswv.views.dynmemory;

import static org.junit.Assert.assertEquals;

import com.fenvavio.dsfswv.InWorkbench;
import com.fenvavio.dsfswv.views.ViewsTestSetup;
import com.fenvavio.dsfswv.views.dialog.SwvAddExpressionDialog;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;

/**
 * Dynamic memory, from the configure that follows the licence gate: a global added by name is
 * read on each refresh, and a value written to it is read back.
 */
@RunWith(InWorkbench.class)
public class DynMemoryViewTest
{
	@Rule
	public final TestRule session = ViewsTestSetup.session();

	@Test
	public void dynamicMemoryReadsAndWritesAGlobalAddedByName() throws Exception
	{
		SwvDynMemory view = ViewsTestSetup.show("com.fenvavio.dsfswv.views.SwvDynMemory");
		ViewsTestSetup.configure(view, 5);
		// The answer is queued first, so it is waiting when the toolbar action below opens the
		// dialog.
		ViewsTestSetup.answer(SwvAddExpressionDialog.class, dialog -> {
			((CCombo) dialog.getData()[0].getWidget()).setText("counter");
			ViewsTestSetup.press(dialog.getShell(), IDialogConstants.OK_ID);
		});
		for (IContributionItem item : view.getViewSite().getActionBars().getToolBarManager().getItems())
		{
			if (item instanceof ActionContributionItem && "Add dynamic memory expression".equals(((ActionContributionItem) item).getAction().getText()))
			{
				((ActionContributionItem) item).getAction().run();
			}
		}
		// The expression table is the first child of the view control's first composite.
		Table table = (Table) ((Composite) view.getControl().getChildren()[0]).getChildren()[0];
		assertEquals(1, table.getItemCount());
		TableItem row = table.getItem(0);
		assertEquals("counter", row.getText(0));
		assertEquals("0x0", row.getText(1));

		view.getExpTraceManager().getWatchItems()[0].setValueInTarget("42");
		view.timerEventOccured(true, System.currentTimeMillis());
		// The 42 written to counter shows as 0x2a after the refresh.
		assertEquals("0x2a", row.getText(1));
	}
}
