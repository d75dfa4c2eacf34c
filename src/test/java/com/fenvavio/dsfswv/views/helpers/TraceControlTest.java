package com.fenvavio.dsfswv.views.helpers;

import static com.fenvavio.dsfswv.views.ViewsTestSetup.answer;
import static com.fenvavio.dsfswv.views.ViewsTestSetup.find;
import static com.fenvavio.dsfswv.views.ViewsTestSetup.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenvavio.dsfswv.Activator;
import com.fenvavio.dsfswv.InWorkbench;
import com.fenvavio.dsfswv.controller.AbstractSwvTarget;
import com.fenvavio.dsfswv.controller.SwvViewRegistry;
import com.fenvavio.dsfswv.packets.SwvFindSymbolsByName;
import com.fenvavio.dsfswv.packets.SwvListPCSampleRates;
import com.fenvavio.dsfswv.packets.SwvRequestBaudRateAndConnect;
import com.fenvavio.dsfswv.views.ViewsTestSetup;
import com.fenvavio.dsfswv.views.dialog.DetectGadget;
import com.fenvavio.dsfswv.views.dialog.SwvBaseConfigureDialog;
import com.fenvavio.dsfswv.views.dynmemory.SwvConfigureDynMemoryDialog;
import com.fenvavio.dsfswv.views.exptrace.SwvExpTraceView;
import com.fenvavio.dsfswv.views.exptrace.model.SwvExpTraceData;
import com.fenvavio.dsfswv.views.master.SwvConfigureDropdownAction;

import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.contexts.AbstractDebugContextProvider;
import org.eclipse.debug.ui.contexts.DebugContextEvent;
import org.eclipse.debug.ui.contexts.IDebugContextService;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osgi.framework.Version;

/**
 * What every trace view shares, shown on the Data Trace view of a stand-in debug session behind the
 * licence gate: settings, start/stop/refresh with the timer and the status-line item, the about box
 * and the one-configured-view rule.
 */
@RunWith(InWorkbench.class)
public class TraceControlTest
{
	private ILaunch			launch;
	private SwvExpTraceView	view;

	@Before
	public void open() throws Exception
	{
		launch = ViewsTestSetup.launch();
		view = ViewsTestSetup.show(SwvExpTraceView.ID);
	}

	@After
	public void tearDown() throws Exception
	{
		ViewsTestSetup.tearDown();
	}

	@Test
	public void settingsKeepTheDetectedClockAndChosenRateAndLoadTheProgramSymbols() throws Exception
	{
		// The settings are saved through the configure dialog, and the test then repeats the clock
		// and rate queries to compare them with what was stored.
		ViewsTestSetup.configure(view, SwvBaseConfigureDialog.TypeDatWatch);

		AbstractSwvTarget target = view.getTarget();
		SwvRequestBaudRateAndConnect detect = new SwvRequestBaudRateAndConnect(SwvRequestBaudRateAndConnect.GET_BAUD_AND_CLOCK);
		detect.post(target.getSwvManager());
		SwvListPCSampleRates rates = new SwvListPCSampleRates(detect.coreClock);
		rates.post(target.getSwvManager());
		SwvProperties saved = target.getSwvProperties();
		assertEquals(detect.coreClock, saved.getIntProperty("clock"));
		// The saved sample setting is the first rate the probe lists for the detected clock.
		assertEquals(rates.getRates()[0], saved.getIntProperty("sample"));
		SwvFindSymbolsByName counter = new SwvFindSymbolsByName((byte) 0, (short) 0, "counter");
		counter.post(target.getSwvManager());
		// Finding counter with a size of 4 shows that configuring loaded the program's symbols.
		assertEquals(4, counter.getSymbolInfo().size);
	}

	@Test
	public void refreshStartAndStopDriveTheTimerWhileTheStatusItemNamesTheView() throws Exception
	{
		ViewsTestSetup.configure(view, SwvBaseConfigureDialog.TypeDatWatch);
		ViewsTestSetup.add(view, "counter", true);
		InWorkbench.processEvents(100);
		assertTrue(statusShows(view.getTitle()));
		// The view holds more than one table, and the log is the second one.
		Table log = find(view.getControl(), Table.class).get(1);

		// Refresh adds rows once and does not start the timer.
		view.refreshAction.run();
		int rows = log.getItemCount();
		assertTrue(rows > 0);
		assertFalse(view.getTarget().isTimerRunning());
		start(true);
		assertTrue(view.getTarget().isTimerRunning() && view.isContinuous());
		// 1.5 s lets timer ticks add rows beyond the ones that refresh added.
		InWorkbench.processEvents(1500);
		assertTrue(log.getItemCount() > rows);
		start(false);
		assertFalse(view.getTarget().isTimerRunning() || view.isContinuous());

		// Hiding the view must take its item off the status line.
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().hideView(view);
		InWorkbench.processEvents(100);
		assertFalse(statusShows(view.getTitle()));
	}

	@Test
	public void ticksPauseWhileTheTargetIsSuspendedButRefreshStillArrives() throws Exception
	{
		ViewsTestSetup.configure(view, SwvBaseConfigureDialog.TypeDatWatch);
		ViewsTestSetup.add(view, "counter", true);
		Table log = find(view.getControl(), Table.class).get(1);
		IPreferenceStore prefs = Activator.getDefault().getPreferenceStore();
		// A short refresh setting makes ticks come often enough for the 300 ms and 600 ms waits
		// below.
		prefs.setValue("refresh", 200);
		try
		{
			start(true);
			launch.getDebugTarget().suspend();
			// The first wait lets any tick already under way finish before the rows are counted.
			InWorkbench.processEvents(300);
			int rows = log.getItemCount();
			InWorkbench.processEvents(600);
			assertEquals(rows, log.getItemCount());
			// A refresh asked for by hand still adds rows while the target is suspended.
			view.getTarget().refresh();
			assertTrue(log.getItemCount() > rows);

			rows = log.getItemCount();
			launch.getDebugTarget().resume();
			InWorkbench.processEvents(600);
			assertTrue(log.getItemCount() > rows);
		}
		finally
		{
			// The preference is restored and the timer stopped even when an assertion fails,
			// because the view is shared with the other tests.
			prefs.setToDefault("refresh");
			start(false);
		}
	}

	@Test
	public void startingOneViewUnconfiguresTheOthersButItsPartner() throws Exception
	{
		SwvProperties props = view.getTarget().getSwvProperties();
		// The Data Trace view is configured first, so the next step can show that it gets
		// unconfigured.
		assertTrue(view.traceConfigure(SwvBaseConfigureDialog.TypeDatWatch, props));
		AbstractSwvViewPart profile = ViewsTestSetup.show("com.fenvavio.dsfswv.views.SwvProfileViewer");
		AbstractSwvViewPart counters = ViewsTestSetup.show("com.fenvavio.dsfswv.views.SwvPerfCounterViewer");
		SwvViewRegistry views = view.getTarget().getViewRegistry();

		// as Start in the Profile view does before it configures
		views.notifyConfigureChange(profile);
		// Notifying the registry on behalf of another view unconfigures this view.
		assertFalse(view.isConfigured());
		assertTrue(profile.traceConfigure(SwvBaseConfigureDialog.TypeProfile, props));
		views.notifyConfigureChange(counters);
		assertTrue(counters.traceConfigure(SwvBaseConfigureDialog.TypeProfile, props));
		// The Perf Counter view is the Profile view's partner, so notifying for it leaves the
		// Profile view configured.
		assertTrue(profile.isConfigured());
		// as OK in the settings dialog does
		views.notifyConfigureChange(null);
		// A null view unconfigures every view, the partners included.
		assertFalse(profile.isConfigured() || counters.isConfigured());
	}

	@Test
	public void aboutBoxShowsThePluginVersion()
	{
		String[] shown = new String[1];
		// The handler reads the text of the first Link in the about box and then closes the box,
		// so run can return.
		answer(SwvRedTraceInfoDialog.class, about -> {
			shown[0] = find(about.getShell(), Link.class).get(0).getText();
			about.close();
		});
		view.aboutAction.run();

		Version version = Activator.getDefault().getBundle().getVersion();
		// Only major.minor.micro is matched, which leaves out the bundle's qualifier.
		assertTrue(shown[0], shown[0].contains(version.getMajor() + "." + version.getMinor() + "." + version.getMicro()));
	}

	@Test
	public void aClockQueryThatFailsWhileTheSettingsAreBuiltGivesZero() throws Exception
	{
		AbstractSwvTarget target = view.getTarget();
		// Once the session is terminated, the clock query has no target to answer it.
		launch.terminate();
		InWorkbench.processEvents(200);

		// The gadget falls back to "0" instead of failing when the query fails.
		assertEquals("0", new DetectGadget("clock", "Clock", "Core clock", null, target).getValue());
	}

	@Test
	public void defaultsThenOkGiveTheCallerTheDefaults() throws Exception
	{
		// A non-default captureSize is set first, so that the dialog's defaults can be seen to
		// overwrite it.
		SwvProperties props = view.getTarget().getSwvProperties();
		props.setProperty("captureSize", "500");
		answer(SwvConfigureDynMemoryDialog.class, dialog -> {
			press(dialog.getShell(), 999); // Defaults
			dialog.okPressed();
		});

		assertEquals(Window.OK, new SwvConfigureDynMemoryDialog(view.getSite().getShell(), props).open());
		// The caller's properties get the default captureSize of 1024 back.
		assertEquals("1024", props.getProperty("captureSize"));
	}

	@Test
	public void newPropertiesTakeThePerfCounterFlagFromThePreference()
	{
		IPreferenceStore prefs = Activator.getDefault().getPreferenceStore();
		prefs.setValue("perfcount", true);
		try
		{
			// Properties built after the preference change take the flag from the perfcount
			// preference.
			assertTrue(view.getTarget().getSwvProperties().getBooleanProperty(SwvProperties.PROP_PERF_COUNTERS));
		}
		finally
		{
			prefs.setToDefault("perfcount");
		}
	}

	@Test
	public void aClosedViewNoLongerFollowsTheDebugContext() throws Exception
	{
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().hideView(view);
		// The reopened view has the same id as the closed view, so a provider in it is the case in
		// which the closed view could still react.
		SwvExpTraceView reopened = ViewsTestSetup.show(SwvExpTraceView.ID);
		// a context provider in the reopened view, which has the id of the closed one
		var provider = new AbstractDebugContextProvider(reopened)
		{
			// The provider reports the debug target of the launch as its active context.
			@Override
			public ISelection getActiveContext()
			{
				return new StructuredSelection(launch.getDebugTarget());
			}

			void select(Object element)
			{
				// Firing ACTIVATED makes the context service pass the new context to the views
				// that listen to it.
				fire(new DebugContextEvent(this, new StructuredSelection(element), DebugContextEvent.ACTIVATED));
			}
		};
		IDebugContextService contexts = DebugUITools.getDebugContextManager().getContextService(reopened.getSite().getWorkbenchWindow());
		contexts.addDebugContextProvider(provider);
		try
		{
			// a context of no SWV target
			provider.select(new PlatformObject()
			{
			});
			// The reopened view drops its target for a context that has no SWV target, while the
			// closed view keeps its old target because it no longer listens.
			assertNull(reopened.getTarget());
			assertNotNull(view.getTarget());
		}
		finally
		{
			// The provider is removed so that it does not reach the later tests.
			contexts.removeDebugContextProvider(provider);
		}
	}

	@Test
	public void aCheckedConfigureEntryStaysCheckedUntilTerminatingEndsItsTrace() throws Exception
	{
		ViewsTestSetup.configure(view, SwvBaseConfigureDialog.TypeDatWatch);
		ViewsTestSetup.add(view, "counter", true);
		InWorkbench.processEvents(300);
		view.refreshAction.run();
		// The trace holds rows before it is ended, so the emptied data below comes from
		// terminating.
		assertTrue(SwvExpTraceData.getDefault().getChildren().length > 0);
		SwvConfigureDropdownAction configure = new SwvConfigureDropdownAction(null, "Configure");
		configure.addItem(new SwvViewPartItem(view));

		// Checking the only menu entry and firing Selection makes the entry the configured action.
		MenuItem entry = configure.getMenu(view.getControl()).getItem(0);
		entry.setSelection(true);
		entry.notifyListeners(SWT.Selection, new Event());
		assertNotNull(configure.getConfiguredAction());
		answer(MessageDialog.class, question -> press(question.getShell(), 0)); // Yes
		// Running the dropdown asks a question, is answered Yes, ends the trace, and clears both
		// the configured action and the trace rows.
		configure.run();
		assertNull(configure.getConfiguredAction());
		assertEquals(0, SwvExpTraceData.getDefault().getChildren().length);
	}

	/** Checks or unchecks the Start trace button and runs it. */
	private void start(boolean on)
	{
		// The checked state is set before run, and the tests rely on run starting the timer when
		// it is checked and stopping it when it is not.
		view.continuousRefreshAction.setChecked(on);
		view.continuousRefreshAction.run();
	}

	private static boolean statusShows(String title)
	{
		// The status item is found by looking for a CLabel anywhere in the workbench window whose
		// text is the view's title.
		for (CLabel label : find(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), CLabel.class))
		{
			if (title.equals(label.getText()))
			{
				return true;
			}
		}
		return false;
	}
}
