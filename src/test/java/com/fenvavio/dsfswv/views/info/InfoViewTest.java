package com.fenvavio.dsfswv.views.info;

import static org.junit.Assert.assertTrue;

import com.fenvavio.dsfswv.InWorkbench;
import com.fenvavio.dsfswv.views.ViewsTestSetup;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;

/**
 * SWV info: the link figures of the session's replies and, on a refresh, the bad-packet
 * counts.
 */
@RunWith(InWorkbench.class)
public class InfoViewTest
{
	@Rule
	public final TestRule session = ViewsTestSetup.session();

	@Test
	public void infoShowsRoundTripsClocksAndBadPackets() throws Exception
	{
		SwvInfoViewer view = ViewsTestSetup.show("com.fenvavio.dsfswv.views.SwvInfoViewer");
		ViewsTestSetup.configure(view, 0);
		view.timerEventOccured(true, System.currentTimeMillis());
		org.eclipse.swt.widgets.List list = (org.eclipse.swt.widgets.List) view.getControl().getChildren()[0];
		// the view's refresh runs later on the UI thread: wait for the bad-packet row
		for (int i = 0; i < 50 && Arrays.stream(list.getItems()).noneMatch(r -> r.startsWith(Messages.getString("SwvInfoViewer.11") + ":")); i++)
			InWorkbench.processEvents(100);
		List<String> rows = Arrays.asList(list.getItems());
		for (String key : new String[] { "SwvInfoViewer.2", "SwvInfoViewer.4", "SwvInfoViewer.11" })
		{
			assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.startsWith(Messages.getString(key) + ":")));
		}
	}
}
