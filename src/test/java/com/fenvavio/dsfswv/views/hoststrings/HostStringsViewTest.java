package com.fenvavio.dsfswv.views.hoststrings;

import static org.junit.Assert.assertTrue;

import com.fenvavio.dsfswv.InWorkbench;
import com.fenvavio.dsfswv.views.ViewsTestSetup;
import com.fenvavio.dsfswv.views.dialog.SwvBaseConfigureDialog;
import com.fenvavio.dsfswv.views.hoststrings.model.SwvHostStringItem;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;

/**
 * Host strings, from the configure that follows the licence gate to a refresh of the view.
 */
@RunWith(InWorkbench.class)
public class HostStringsViewTest
{
	@Rule
	public final TestRule session = ViewsTestSetup.session();

	@Test
	public void hostStringsShowTheStringsOfTheProjectsXml() throws Exception
	{
		SwvHostStringsView view = ViewsTestSetup.show("com.fenvavio.dsfswv.views.SwvHostStringsView");
		ViewsTestSetup.configure(view, SwvBaseConfigureDialog.TypeHostStrings);
		InWorkbench.processEvents(350);
		view.timerEventOccured(true, System.currentTimeMillis());
		Set<String> texts = new HashSet<String>();
		for (TableItem row : ((Table) ((Composite) view.getControl().getChildren()[0]).getChildren()[0]).getItems())
		{
			texts.add(row.getText(0));
		}
		// the strings of hoststrings.xml, each parameter formatted by its %[h]04x
		assertTrue(texts.toString(), texts.contains("Boot done") && texts.contains("count 0001"));
	}

	/** Sorting by text: a row without text sorts before one with text, whichever is compared to which. */
	@Test
	public void rowWithoutTextSortsFirst()
	{
		SwvHostStringItem none = new SwvHostStringItem();
		SwvHostStringItem some = new SwvHostStringItem();
		some.text = "Boot done";
		assertTrue(none.compareTo(some, SwvHostStringItem.TEXT) > 0 && some.compareTo(none, SwvHostStringItem.TEXT) < 0);
	}
}
