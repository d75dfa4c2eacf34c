/*
 * Shows the profiling performance counters of the current trace in a two-column table and posts
 * the trace packets that produce them. traceConfigure posts the profile, PC sampling and timestamp
 * setup, or only the sampling rate when SwvProfileViewer is already configured, and then enables
 * the actions and the table. Each refresh, from the timer or from the reset action, posts
 * SwvRequestProfile and passes the returned header to reportModelUpdated. modelUpdated hands
 * headers to updateInfoPane, which makes data group 0 the table input. The view registry is
 * checked for SwvProfileViewer before profiling is set up, while refreshing continuously and on
 * dispose.
 */
package com.fenvavio.dsfswv.views.profile;

import com.fenvavio.debugcommon.swv.SwvException;
import com.fenvavio.dsfswv.Activator;
import com.fenvavio.dsfswv.packets.SwvConfigurePCSample;
import com.fenvavio.dsfswv.packets.SwvConfigureProfile;
import com.fenvavio.dsfswv.packets.SwvConfigureTimeStamp;
import com.fenvavio.dsfswv.packets.SwvRequestProfile;
import com.fenvavio.dsfswv.packets.SwvResetProfile;
import com.fenvavio.dsfswv.views.dialog.SwvBaseConfigureDialog;
import com.fenvavio.dsfswv.views.helpers.AbstractSwvViewPart;
import com.fenvavio.dsfswv.views.helpers.SwvProperties;
import com.fenvavio.dsfswv.views.helpers.SwvSaveViewToFile;
import com.fenvavio.dsfswv.views.helpers.SwvSourceFileLookup;
import com.fenvavio.dsfswv.views.profile.model.SwvProfileDataGroup;
import com.fenvavio.dsfswv.views.profile.model.SwvProfileHeader;
import com.fenvavio.utils.general.Reporter;
import com.fenvavio.utils.gui.ColumnSelectorDialog;
import com.fenvavio.utils.gui.ILinkToolTipListener;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class SwvPerfCounterViewer extends AbstractSwvViewPart implements ILinkToolTipListener {

	private Action chooseAction;

	private Object model = null;

	private TableViewer perfTable;
	/**
	 * The array index of each title becomes the column's label provider type, so the first column
	 * shows names and the second shows values.
	 */
	private String[] perfTableTitles = {
			Messages.getString("SwvProfileViewer.28"),
			Messages.getString("SwvProfileViewer.29")
	};

	private Action resetAction;

	@Override
	public void configureToolBar(IToolBarManager tbm) {
		fillLocalToolBar(tbm);
	}

	/**
	 * Create the actions
	 */
	@Override
	public void createActions() {

		super.createActions();

		resetAction = new Action() {
			@Override
			public void run() {
				// After the reset packet, a forced refresh fetches the new counters;
				// timerEventOccured runs it only while continuous refresh is off.
				reset();
				timerEventOccured(true, System.currentTimeMillis());
			}
		};
		resetAction.setText(Messages.getString("SwvProfileViewer.33"));
		resetAction.setToolTipText(Messages.getString("SwvProfileViewer.34"));
		resetAction.setImageDescriptor(PlatformUI.getWorkbench()
				.getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_REDO));

		chooseAction = new Action() {

			@Override
			public void run() {
				ColumnSelectorDialog cs = new ColumnSelectorDialog(perfTable
						.getTable().getShell(), perfTable, getTitle());
				cs.open();
			}
		};

		chooseAction.setText(ColumnSelectorDialog.getTitle());
		chooseAction.setToolTipText(ColumnSelectorDialog.getDescription());
		chooseAction.setImageDescriptor(ColumnSelectorDialog.getImageDescriptor());
		chooseAction.setEnabled(ColumnSelectorDialog.SUPPORTED);

		// Actions start disabled and are enabled by traceConfigure once the target has been
		// configured.
		enableActions(false);
	}

	private Composite createInfoPane(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);

		// The panel gets a TableColumnLayout, and each column is given weight 1 with a 1 px
		// minimum, so the two columns share the width equally.
		perfTable = new TableViewer(panel, SWT.H_SCROLL | SWT.V_SCROLL);
		TableColumnLayout layout = new TableColumnLayout();
		panel.setLayout(layout);

		Table table = perfTable.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		// The table starts disabled, and updateInfoPane does nothing while it is disabled, so
		// counters appear only after enableActions(true).
		table.setEnabled(false);

		for (int i = 0; i < perfTableTitles.length; ++i) {
			TableViewerColumn column = new TableViewerColumn(perfTable, SWT.NONE);
			TableColumn tableColumn = column.getColumn();
			tableColumn.setText(perfTableTitles[i]);
			tableColumn.setResizable(true);

			layout.setColumnData(tableColumn, new ColumnWeightData(1, 1, true));

			column.setLabelProvider(new SwvPerfCounterLabelProvider(i));
		}

		perfTable.setContentProvider(new SwvPerfCounterContentProvider());
		return panel;
	}

	/**
	 * Create contents of the view part.
	 */
	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		createInfoPane(parent);
	}

	@Override
	public void debugContextChanged(Object source, Object context) {
		// A null context ends the trace refresh.
		if (context == null) {
			traceStop();
		}
	}

	@Override
	protected void enableActions(final boolean enable) {
		super.enableActions(enable);
		resetAction.setEnabled(enable);
		// Saving stays enabled whatever the configuration state is.
		saveAction.setEnabled(true);

		// The table's enabled state is changed later on the display thread; disposing is checked
		// when the runnable runs, so a view that is being disposed is skipped.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (perfTable != null && !disposing)
					perfTable.getTable().setEnabled(enable);
			}
		});
	}

	@Override
	public void fillContextMenu(IMenuManager menuManager) {
		fillMenu(menuManager);
	}

	@Override
	public void fillLocalPullDown(IMenuManager menuManager) {
		fillMenu(menuManager);
	}

	private void fillLocalToolBar(IToolBarManager tbm) {
		tbm.add(continuousRefreshAction);
		tbm.add(refreshAction);
		tbm.add(settingsAction);
		tbm.add(new Separator());
		tbm.add(resetAction);
		tbm.add(saveAction);
		tbm.add(new Separator());
		tbm.add(aboutAction);
	}

	private void fillMenu(IMenuManager menuManager) {
		menuManager.add(continuousRefreshAction);
		menuManager.add(refreshAction);
		menuManager.add(settingsAction);
		menuManager.add(resetAction);
		menuManager.add(saveAction);
		menuManager.add(chooseAction);
	}

	@Override
	public Composite getControl() {
		// Returns the panel made in createInfoPane, which holds the table.
		return perfTable.getControl().getParent();
	}

	@Override
	public int getDialogType() {
		return getType();
	}

	@Override
	public String getIconName() {
		return "profile";
	}

	@Override
	public String[] getSaveExtensions() {
		return new String[] {
				"*.csv"
		};
	}

	@Override
	public String getTitle() {
		return Messages.getString("SwvPerfCounterViewer.0"); //$NON-NLS-1$
	}

	@Override
	protected int getType() {
		return SwvBaseConfigureDialog.TypeProfile;
	}

	@Override
	public void getViewProperties(IMemento memento) {
		if (memento != null) {
			ColumnSelectorDialog.getColumnProperties(perfTable, memento);
		}
	}

	@Override
	public void linkSelected(String link) {
		/*
		 * Open the source of the selected function in the current target
		 * project and report the result in the status line.
		 */
		IProject project = target.getProject(target.getCurrentLaunch());
		SwvSourceFileLookup lookup = new SwvSourceFileLookup(getViewSite().getShell());
		String file = lookup.openInEditor(project, link);
		// A null result means the source was not found, and an error status is shown with the link
		// text.
		if (file == null) {
			Reporter.statusMessage(Messages.getString("SwvProfileViewer.23") + link, true);
		} else {
			Reporter.statusMessage(String.format(Messages.getString("SwvProfileViewer.24"), file), false);
		}
	}

	@Override
	public void modelUpdated(Object modelEvent) {
		// The stored model becomes modelEvent in every case, and the pane is updated even when the
		// same header arrives again, so changed values inside it are redrawn.
		if (this.model == null || this.model != modelEvent) {
			this.model = modelEvent;
		}
		updateInfoPane(this.model);
	}

	private void reset() {
		SwvResetProfile request = new SwvResetProfile();
		try {
			// A failed reset is reported.
			request.post(target.getSwvManager());
		} catch (SwvException e) {
			// The reset failure is reported, and the forced refresh in the reset action still
			// runs.
			Activator.getDefault().reportException(e);
		}
	}

	@Override
	public void setFocus() {
		perfTable.getControl().setFocus();
	}

	@Override
	public void setViewProperties(IMemento memento) {
		if (memento != null) {
			ColumnSelectorDialog.setColumnProperties(perfTable, memento);
		}
	}

	@Override
	public void setVisible(boolean visible) {
	}

	@Override
	public void timerEventOccured(boolean force, long time) {
		// Outcomes: no continuous refresh and no force returns at once; continuous refresh with
		// force returns; force with no continuous refresh fetches; continuous refresh without
		// force fetches unless SwvProfileViewer is also refreshing continuously.
		if (continuous == force
				|| (continuous && target.getViewRegistry().isContinuous(SwvProfileViewer.class))) {
			return;
		}
		try {
			SwvRequestProfile request = new SwvRequestProfile();
			request.post(target.getSwvManager());
			reportModelUpdated(request.getProfileHeader());
		} catch (SwvException e) {
			// Fetch failures are only traced, and the table keeps its last values.
			Activator.getDefault().trace(e);
		}
	}

	@Override
	public boolean traceConfigure(int type, SwvProperties properties) throws SwvException {
		if (type != getType()) {
			// Configuration for other dialog types leaves this view's state unchanged.
			return configured;
		}
		int sampleRate = properties.getIntProperty("sample");
		// Profiling and timestamps are set up only if the profile view has not already done so;
		// otherwise only the PC sampling rate is posted.
		if (!target.getViewRegistry().isConfigured(SwvProfileViewer.class)) {
			// Full setup: reset the shared profile header, turn profiling on, start PC sampling at
			// the configured rate and post the timestamp setup; the same sampling packet is posted
			// in either branch.
			SwvProfileHeader.getDefault().initialize();
			SwvConfigureProfile configProfile = new SwvConfigureProfile(true);
			configProfile.post(target.getSwvManager());
			SwvConfigurePCSample configPcSample = new SwvConfigurePCSample(
					(byte) 1, sampleRate, true);
			configPcSample.post(target.getSwvManager());
			SwvConfigureTimeStamp configTimeStamp = new SwvConfigureTimeStamp(
					(byte) 0, 0, false);
			configTimeStamp.post(target.getSwvManager());
		} else {
			SwvConfigurePCSample configPcSample = new SwvConfigurePCSample(
					(byte) 1, sampleRate, true);
			configPcSample.post(target.getSwvManager());
		}

		// This is reached only when every post succeeded; an SwvException from post propagates and
		// leaves configured as it was.
		configured = true;
		enableActions(configured);

		return configured;
	}

	@Override
	public boolean traceSave(String filename) {
		SwvSaveViewToFile save = new SwvSaveViewToFile(perfTable);
		return save.dump(filename, true, 0);
	}

	@Override
	public void traceStop() {
		super.traceStop();
		continuousRefreshAction.setChecked(false);
		refreshAction.setEnabled(true);
	}

	@Override
	protected void traceUnconfigure() {
		// PC sampling is turned off before profiling; failures are ignored, and configured is
		// cleared either way.
		if (configured) {
			try {
				SwvConfigurePCSample configPcSample = new SwvConfigurePCSample(
						(byte) 0, 0, false);
				configPcSample.post(target.getSwvManager());
				SwvConfigureProfile configProfile = new SwvConfigureProfile(
						false);
				configProfile.post(target.getSwvManager());
			} catch (SwvException e) {
			}
		}
		configured = false;
		enableActions(configured);
	}

	@Override
	protected void traceClear() {
		// A fresh header is reported on clear, so the table is refilled from its first data group.
		SwvProfileHeader header = new SwvProfileHeader();
		reportModelUpdated(header);
	}

	/**
	 * Shows the performance counters of the given profile header.
	 */
	public void updateInfoPane(Object input) {

		// The input is replaced only when a different header arrives, and only a SwvProfileHeader
		// is accepted; the table is refreshed either way.
		if (perfTable.getControl().getEnabled()) {
			if (perfTable.getInput() != input) {
				if (input instanceof SwvProfileHeader) {
					SwvProfileHeader header = (SwvProfileHeader)input;
					SwvProfileDataGroup group = header.getDataGroup(0);
					perfTable.setInput(group);
				}
			}
			perfTable.refresh();
		}
	}

	@Override
	public void configureChange(AbstractSwvViewPart changedViewPart) {
		// A change made by the profile view keeps the counters configured; a change from any other
		// view part turns them off.
		if (changedViewPart instanceof SwvProfileViewer) {
			// Leave the counters configured for the profile view
		} else {
			// Otherwise turn the counters off
			configure(false);
		}
	}

	@Override
	public void dispose() {
		// Set first so that runnables already queued by enableActions skip the table.
		// Unconfiguring is skipped while the profile view is still configured; in that case the
		// refresh is only stopped.
		disposing = true;
		if (target != null && target.getViewRegistry().isConfigured(SwvProfileViewer.class)) {
			traceStop();
		} else {
			configure(false);
		}
		super.dispose();
	}
}
