/*
 * Shows sampled profiling data for the debug target in a sortable, multi-column tree table, and
 * sets up the target to produce that data. traceConfigure posts the profile, PC-sample and
 * timestamp packets through the target's SWV manager, but only when the performance counter view
 * has not already done so. After that it enables the actions and the tree. On each timer event
 * that qualifies, timerEventOccured fetches a profile header and reports it as the new model, and
 * modelUpdated then loads it into the tree. The two views share the target setup through the view
 * registry, and the model is passed on to the performance counter view when both run continuously.
 */
package com.fenvavio.dsfswv.views.profile;

import com.fenvavio.debugcommon.swv.SwvException;
import com.fenvavio.dsfswv.Activator;
import com.fenvavio.dsfswv.model.SwvDataModelColumnLabelProvider;
import com.fenvavio.dsfswv.model.SwvDataModelContentProvider;
import com.fenvavio.dsfswv.packets.SwvConfigurePCSample;
import com.fenvavio.dsfswv.packets.SwvConfigureProfile;
import com.fenvavio.dsfswv.packets.SwvConfigureTimeStamp;
import com.fenvavio.dsfswv.packets.SwvRequestProfile;
import com.fenvavio.dsfswv.packets.SwvResetProfile;
import com.fenvavio.dsfswv.views.dialog.SwvBaseConfigureDialog;
import com.fenvavio.dsfswv.views.helpers.AbstractSwvViewPart;
import com.fenvavio.dsfswv.views.helpers.SwvColumnInfo;
import com.fenvavio.dsfswv.views.helpers.SwvProperties;
import com.fenvavio.dsfswv.views.helpers.SwvSaveViewToFile;
import com.fenvavio.dsfswv.views.helpers.SwvSourceFileLookup;
import com.fenvavio.dsfswv.views.profile.model.SwvProfileDataItem;
import com.fenvavio.dsfswv.views.profile.model.SwvProfileHeader;
import com.fenvavio.utils.general.Reporter;
import com.fenvavio.utils.gui.ColumnSelectorDialog;
import com.fenvavio.utils.gui.GenericColumnSorter;
import com.fenvavio.utils.gui.ILinkToolTipListener;
import com.fenvavio.utils.gui.LinkToolTip;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Serves as both the profile view part and the listener for tooltip links, so a link clicked in a
 * row's tooltip comes back to linkSelected.
 */
public class SwvProfileViewer extends AbstractSwvViewPart implements ILinkToolTipListener {

    public final static String ID = "com.fenvavio.dsfswv.views.SwvProfileViewer"; //$NON-NLS-1$

    /**
     * Each entry gives a header, the data item column type, a layout weight, a show flag and a
     * tooltip. The array order is the initial left-to-right column order. Every entry here has
     * show set to true, so all columns start visible.
     */
    static private final SwvColumnInfo columnInfo[] = {
            new SwvColumnInfo(
                    Messages.getString("SwvProfileViewer.0"), //$NON-NLS-1$
                    SwvProfileDataItem.NAME,
                    20, true,
                    Messages.getString("SwvProfileViewer.1")), //$NON-NLS-1$
			new SwvColumnInfo(
					Messages.getString("SwvProfileViewer.2"), //$NON-NLS-1$
					SwvProfileDataItem.SAMPLES,
					10, true,
					Messages.getString("SwvProfileViewer.3")), //$NON-NLS-1$
			new SwvColumnInfo(
					Messages.getString("SwvProfileViewer.4"), //$NON-NLS-1$
					SwvProfileDataItem.SAMPLES_PERCENT,
					20, true,
					Messages.getString("SwvProfileViewer.5")), //$NON-NLS-1$
            new SwvColumnInfo(
                    Messages.getString("SwvProfileViewer.6"), //$NON-NLS-1$
                    SwvProfileDataItem.PERIOD_SAMPLE_PERCENT,
                    20, true,
                    Messages.getString("SwvProfileViewer.7")), //$NON-NLS-1$
            new SwvColumnInfo(
                    Messages.getString("SwvProfileViewer.8"), //$NON-NLS-1$
                    SwvProfileDataItem.COVERAGE_PERCENT,
                    20, true,
                    Messages.getString("SwvProfileViewer.9")), //$NON-NLS-1$
            new SwvColumnInfo(
                    Messages.getString("SwvProfileViewer.10"), //$NON-NLS-1$
                    SwvProfileDataItem.FIRST_IN_TIME,
                    10, true,
                    Messages.getString("SwvProfileViewer.11")), //$NON-NLS-1$
            new SwvColumnInfo(
                    Messages.getString("SwvProfileViewer.12"), //$NON-NLS-1$
                    SwvProfileDataItem.LAST_IN_TIME,
                    10, true,
                    Messages.getString("SwvProfileViewer.13")), //$NON-NLS-1$
            new SwvColumnInfo(
                    Messages.getString("SwvProfileViewer.14"), //$NON-NLS-1$
                    SwvProfileDataItem.TIME_SINCE_LAST,
                    10, true,
                    Messages.getString("SwvProfileViewer.15")), //$NON-NLS-1$
            new SwvColumnInfo(
                    Messages.getString("SwvProfileViewer.16"), //$NON-NLS-1$
                    SwvProfileDataItem.AVG_SEP_TIME,
                    10, true,
                    Messages.getString("SwvProfileViewer.17")), //$NON-NLS-1$
            new SwvColumnInfo(
                    Messages.getString("SwvProfileViewer.18"), //$NON-NLS-1$
                    SwvProfileDataItem.START_ADDRESS,
                    10, true,
                    Messages.getString("SwvProfileViewer.19")), //$NON-NLS-1$
            new SwvColumnInfo(
                    Messages.getString("SwvProfileViewer.20"), //$NON-NLS-1$
                    SwvProfileDataItem.END_ADDRESS,
                    10, true,
                    Messages.getString("SwvProfileViewer.21")), //$NON-NLS-1$
			new SwvColumnInfo(
					Messages.getString("SwvProfileViewer.36"), //$NON-NLS-1$
					SwvProfileDataItem.COVERAGE_BITMAP,
					10, true,
					Messages.getString("SwvProfileViewer.37")), //$NON-NLS-1$
    };

    /**
     * Holds the last data model passed to modelUpdated. It is compared by identity to choose
     * between replacing the tree input and refreshing it.
     */
    private Object model = null;

    private TreeViewer profileViewer;

    private Action resetAction;

    private Action chooseAction;

    /*
     * (non-Javadoc)
     *
     * @see com.fenvavio.dsfswv.views.helpers.AbstractSwvViewPart#configureToolBar(org.eclipse.jface.action.IToolBarManager)
     */
    @Override
    public void configureToolBar(IToolBarManager manager) {
        fillLocalToolBar(manager);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fenvavio.dsfswv.views.helpers.AbstractSwvViewPart#createActions()
     */
    @Override
    public void createActions() {
        super.createActions();

        // Posts a profile reset to the target and then asks the target, when there is one, to
        // refresh its views.
        resetAction = new Action() {

            @Override
            public void run() {
                reset();
                if (target != null) {
                    target.refresh();
                }
            }
        };
        resetAction.setText(Messages.getString("SwvProfileViewer.33")); //$NON-NLS-1$
        resetAction.setToolTipText(Messages.getString("SwvProfileViewer.34")); //$NON-NLS-1$
        resetAction.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_REDO));

        // Opens the column chooser on the tree's shell, so the dialog works directly on this
        // viewer's columns.
        chooseAction = new Action() {

            @Override
            public void run() {
                new ColumnSelectorDialog(profileViewer.getTree().getShell(), profileViewer, getTitle()).open();
            }
        };
        chooseAction.setText(ColumnSelectorDialog.getTitle());
        chooseAction.setToolTipText(ColumnSelectorDialog.getDescription());
        chooseAction.setImageDescriptor(ColumnSelectorDialog.getImageDescriptor());
        // The action is available only where the column selector reports support, and later
        // enableActions calls never change this.
        chooseAction.setEnabled(ColumnSelectorDialog.SUPPORTED);

        // This must run after resetAction is assigned, because enableActions dereferences it. The
        // tree and the reset action stay disabled until traceConfigure succeeds.
        enableActions(false);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fenvavio.dsfswv.views.helpers.AbstractSwvViewPart#createPartControl(org.eclipse.swt.widgets.Composite)
     */
    @Override
    public void createPartControl(Composite parent) {
        super.createPartControl(parent);
        // The base part is built first, and the tree pane is then added to the same parent.
        createViewerPane(parent);
    }

    /**
     * @param parent
     * @return Composite
     */
    private Composite createViewerPane(Composite parent) {
        // This composite holds only the tree, and getControl returns it by asking the tree control
        // for its parent.
        Composite profileTabArea = new Composite(parent, SWT.NONE);

        profileViewer = new TreeViewer(profileTabArea, SWT.FULL_SELECTION);
        final Tree tree = profileViewer.getTree();

        profileViewer.setContentProvider(new SwvDataModelContentProvider(getViewSite()));

        // A TreeColumnLayout has to be the layout of the composite that directly holds the tree
        // for the per-column weights below to take effect.
        TreeColumnLayout tcl_profileTabArea = new TreeColumnLayout();
        profileTabArea.setLayout(tcl_profileTabArea);

        // register support for opening links to source code in the tooltip
        LinkToolTip.enableFor(profileViewer, ToolTip.NO_RECREATE, this);

        // The loop builds one viewer column per columnInfo entry, in array order.
        for (int i = 0; i < columnInfo.length; i++) {
            int columnType = columnInfo[i].columnType;

            TreeViewerColumn treeViewerColumn = new TreeViewerColumn(profileViewer, SWT.NONE);
            final TreeColumn column = treeViewerColumn.getColumn();

            column.setText(columnInfo[i].header);
            column.setToolTipText(columnInfo[i].tip);
            column.setMoveable(true);

            // A shown column with weight 20 gets ColumnWeightData(20, 10, true), a 20-share of the
            // width with a 10-pixel minimum. A hidden one gets (0, 0, true) and starts collapsed,
            // though it can still be resized.
            int colMinSize = columnInfo[i].show ? 10 : 0;
            int colWeight = columnInfo[i].show ? columnInfo[i].weight : 0;

            tcl_profileTabArea.setColumnData(column, new ColumnWeightData(colWeight, colMinSize, true));

            CellLabelProvider labelProvider;

            // the percentage columns are drawn as bars, the name column holds the function name
            if (columnType == SwvProfileDataItem.COVERAGE_PERCENT) {
                // Coverage is drawn as a gradient and the two sample shares as plain bars. Keep
                // these pairings if the column types change.
                labelProvider = new SwvBarLabelProvider(tree, columnType, SwvBarLabelProvider.METHOD_GRADIENT);
            } else if (columnType == SwvProfileDataItem.SAMPLES_PERCENT || columnType == SwvProfileDataItem.PERIOD_SAMPLE_PERCENT) {
                labelProvider = new SwvBarLabelProvider(tree, columnType, SwvBarLabelProvider.METHOD_BAR);
            } else if (columnType == SwvProfileDataItem.NAME) {
                    labelProvider = new SwvFunctionLabelProvider();
            } else {
                labelProvider = new SwvDataModelColumnLabelProvider(columnType);
            }
            treeViewerColumn.setLabelProvider(labelProvider);

            // Only column types that SwvProfileDataItem reports as sortable get a header sorter.
            // Clicking any other header does nothing.
            if (SwvProfileDataItem.isSortable(columnType)) {
                GenericColumnSorter columnSorter = new GenericColumnSorter(profileViewer, treeViewerColumn, columnType) {

                    @Override
                    protected int doCompare(Viewer viewer, Object e1, Object e2, int columnNum) {
                        if (e1 instanceof SwvProfileDataItem) {
                            SwvProfileDataItem p1 = (SwvProfileDataItem) e1;
                            // The comparison runs from e2 against e1 with the column type
                            // passed through, so swapping the operands flips the order on screen.
                            // Rows that are not profile items compare as equal.
                            return ((SwvProfileDataItem) e2).compareTo(p1, columnNum);
                        }

                        return 0;
                    }
                };

                if (columnType == SwvProfileDataItem.SAMPLES_PERCENT) {
                    // The sample share is the only column given an initial sort, with direction -1,
                    // so the table opens already ordered by it.
                    columnSorter.setSorter(columnSorter, -1);
                }
            }
        }

        // The view site serves as placeholder input until the first model arrives. The tree starts
        // disabled and is enabled through enableActions once configuration succeeds.
        profileViewer.setInput(getViewSite());
        profileViewer.getTree().setLinesVisible(true);
        profileViewer.getTree().setHeaderVisible(true);
        profileViewer.getTree().setEnabled(false);

        return profileTabArea;
    }

    @Override
    public void debugContextChanged(Object source, Object context) {
        // Losing the debug context, shown by a null context, stops tracing for this view.
        if (context == null) {
            traceStop();
        }
    }

    /**
     * Actions are switched at once. The tree's enabled state is set later on the UI thread, by
     * which time the view may already be disposing.
     */
    @Override
    protected void enableActions(final boolean enable) {
        super.enableActions(enable);
        resetAction.setEnabled(enable);
        Display.getDefault().asyncExec(new Runnable() {

            public void run() {
                /*
                 * Simple exception protection for now to block the unsafe use
                 * of the viewer after it has been disposed of.
                 */
                if (profileViewer != null && !disposing) {
                    profileViewer.getTree().setEnabled(enable);
                }
            }
        });
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fenvavio.dsfswv.views.helpers.AbstractSwvViewPart#fillContextMenu(org.eclipse .jface.action.IMenuManager)
     */
    @Override
    public void fillContextMenu(IMenuManager manager) {
        fillMenu(manager);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fenvavio.dsfswv.views.helpers.AbstractSwvViewPart#fillLocalPullDown(org.eclipse .jface.action.IMenuManager)
     */
    @Override
    public void fillLocalPullDown(IMenuManager manager) {
        fillMenu(manager);
    }

    /**
     * The toolbar groups refresh and settings, then reset and save, then about, with separators
     * between the groups. The column chooser appears only in the menus.
     */
    private void fillLocalToolBar(IToolBarManager manager) {
        manager.add(continuousRefreshAction);
        manager.add(refreshAction);
        manager.add(settingsAction);

        manager.add(new Separator());

        manager.add(resetAction);
        manager.add(saveAction);

        manager.add(new Separator());

        manager.add(aboutAction);
    }

    /**
     * The context menu and the pull-down menu share this single list of actions, with no
     * separators and no about entry.
     */
    private void fillMenu(IMenuManager manager) {
        manager.add(continuousRefreshAction);
        manager.add(refreshAction);
        manager.add(settingsAction);
        manager.add(resetAction);
        manager.add(saveAction);
        manager.add(chooseAction);
    }

    @Override
    public Composite getControl() {
        return profileViewer.getControl().getParent();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fenvavio.dsfswv.views.helpers.AbstractSwvViewPart#getDialogType()
     */
    @Override
    public int getDialogType() {
        // The configure dialog type is the same profile type that traceConfigure matches against.
        return getType();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fenvavio.dsfswv.views.helpers.AbstractSwvViewPart#getIconName()
     */
    @Override
    public String getIconName() {
        return "profile"; //$NON-NLS-1$
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fenvavio.dsfswv.views.helpers.AbstractSwvViewPart#getSaveExtensions()
     */
    @Override
    public String[] getSaveExtensions() {
        // Saved data is offered only as CSV. traceSave writes the tree contents to the chosen
        // file.
        return new String[] { "*.csv" }; //$NON-NLS-1$
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fenvavio.dsfswv.views.helpers.AbstractSwvViewPart#getTitle()
     */
    @Override
    public String getTitle() {
        return Messages.getString("SwvProfileViewer.22"); //$NON-NLS-1$
    }

    @Override
    protected int getType() {
        return SwvBaseConfigureDialog.TypeProfile;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fenvavio.dsfswv.views.helpers.AbstractSwvViewPart#getViewProperties(org.eclipse.ui.IMemento)
     */
    @Override
    public void getViewProperties(IMemento memento) {
        // A null memento is ignored, so column properties are read only when a saved state exists.
        if (memento != null) {
            ColumnSelectorDialog.getColumnProperties(profileViewer, memento);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fenvavio.utils.gui.ILinkToolTipListener#linkSelected(java.lang.String)
     */
    public void linkSelected(String link) {
        // The link is resolved against the project of the target's current launch and opened in an
        // editor.
        IProject current = target.getProject(target.getCurrentLaunch());
        SwvSourceFileLookup fileLookup = new SwvSourceFileLookup(getViewSite().getShell());

        String sourceFileName = fileLookup.openInEditor(current, link);

        // A null file name means the link could not be opened. The error status message then shows
        // the raw link text, while success shows the resolved file name.
        if (sourceFileName == null) {
            Reporter.statusMessage(Messages.getString("SwvProfileViewer.23") + link, true); //$NON-NLS-1$
        } else {
            Reporter.statusMessage(String.format(Messages.getString("SwvProfileViewer.24"), sourceFileName), false); //$NON-NLS-1$
        }
    }

    /**
     * @param dataModel
     */
    @Override
    public void modelUpdated(Object dataModel) {

        // Tracing the two checks: a new object A calls setInput(A) and then also refresh, since A
        // equals itself. The same A again skips setInput and only refreshes. A null dataModel
        // stores null, sets null input and skips refresh.
        if (this.model == null || this.model != dataModel) {
            this.model = dataModel;
            profileViewer.setInput(this.model);
        }

        if (this.model != null && this.model.equals(dataModel)) {
            profileViewer.refresh();
        }

        // The model is forwarded only while both this view and the performance counter view
        // refresh continuously. A registry that returns no view part is tolerated.
        if (continuous && target.getViewRegistry().isContinuous(SwvPerfCounterViewer.class)) {
            SwvPerfCounterViewer pcv = (SwvPerfCounterViewer) target.getViewRegistry().getViewPart(SwvPerfCounterViewer.class);
            if (pcv != null) {
                pcv.updateInfoPane(this.model);
            }
        }
    }

    /**
     * reset the profile data
     */
    private void reset() {
        // The reset packet is the only action here, and no local model state is cleared.
        try {
            // If the reset request fails, the error is reported, and the action still refreshes the
            // target.
            new SwvResetProfile().post(target.getSwvManager());
        } catch (SwvException e) {
            Activator.getDefault().reportException(e);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fenvavio.dsfswv.views.helpers.AbstractSwvViewPart#setFocus()
     */
    @Override
    public void setFocus() {
        profileViewer.getControl().setFocus();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fenvavio.dsfswv.views.helpers.AbstractSwvViewPart#setViewProperties(org.eclipse.ui.IMemento)
     */
    @Override
    public void setViewProperties(IMemento memento) {
        if (memento != null) {
            ColumnSelectorDialog.setColumnProperties(profileViewer, memento);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fenvavio.dsfswv.views.helpers.AbstractSwvViewPart#setVisible(boolean)
     */
    @Override
    public void setVisible(boolean visibility) {
    }

    @Override
    public void timerEventOccured(boolean force, long time) {
        // A profile is fetched only when force differs from this view's continuous flag.
        // Failures are traced and the current model is kept.
        if (continuous != force) {
            try {
                SwvRequestProfile request = new SwvRequestProfile();
                request.post(target.getSwvManager());
                // The profile header returned by the request is reported as this view's new model.
                reportModelUpdated(request.getProfileHeader());
            } catch (SwvException e) {
                Activator.getDefault().trace(e);
            }
        }
    }

    @Override
    public boolean traceConfigure(int type, SwvProperties props) throws SwvException {

        // Requests for other types change nothing and return the current configured state.
        if (type == getType()) {
            // The "sample" property gives the rate passed to the PC sample packet below.
            int sampleRate = props.getIntProperty("sample"); //$NON-NLS-1$

            // if this view is not coming up in association with the Performance Counter
            // Viewer then we need to initialize it now
            if (!target.getViewRegistry().isConfigured(SwvPerfCounterViewer.class)) {
                // Initialize the model to pick up latest events
                SwvProfileHeader.getDefault().initialize();
                // configure
                new SwvConfigureProfile(true).post(target.getSwvManager());
                // This is the same packet that traceUnconfigure later posts with (byte) 0 and 0.
                new SwvConfigurePCSample((byte) 1, sampleRate, false).post(target.getSwvManager());
                // turn off timestamping
                new SwvConfigureTimeStamp((byte) 0, 0, false).post(target.getSwvManager());
            }

            // configured is set even when the performance counter view owns the target setup, so
            // this view's actions and tree are enabled either way.
            configured = true;
            enableActions(configured);
        }
        return configured;
    }

    @Override
    public boolean traceSave(String filename) {
        // The dump walks the tree viewer itself, so the saved file reflects the rows and columns
        // as they are displayed.
        SwvSaveViewToFile saver = new SwvSaveViewToFile(profileViewer);
        return saver.dump(filename, true, 0);
    }

    @Override
    public void traceStop() {
        // After the base stop, continuous refresh is unchecked and manual refresh is enabled, so
        // the user can still pull data by hand.
        super.traceStop();
        continuousRefreshAction.setChecked(false);
        refreshAction.setEnabled(true);
    }

    /**
     * unconfigure profiling and PC sampling on the target
     */
    @Override
    protected void traceUnconfigure() {

        // only want to act if we are configured
        if (configured) {
            try {
                // PC sampling is turned off before profiling. Packet errors are swallowed so that
                // the configured flag below is still cleared.
                new SwvConfigurePCSample((byte) 0, 0, false).post(target.getSwvManager());
                new SwvConfigureProfile(false).post(target.getSwvManager());
            } catch (SwvException ignored) {
            }
        }
        // The flag is cleared and the actions disabled even when the view was never configured, so
        // repeated calls are harmless.
        configured = false;
        enableActions(configured);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fenvavio.dsfswv.views.helpers.AbstractSwvViewPart#configureChange(com.fenvavio.dsfswv.views.helpers.AbstractSwvViewPart)
     */
    @Override
    public void configureChange(AbstractSwvViewPart source) {
        // Configuration changes coming from the performance counter view are ignored, since that
        // view shares the profile setup. A change from any other view calls configure(false).
        if (!(source instanceof SwvPerfCounterViewer)) {
            configure(false);
        }
    }

    @Override
    protected void traceClear() {
        // Clearing replaces the model with a newly built header rather than resetting the shared
        // default one.
        reportModelUpdated(new SwvProfileHeader());
    }

    /**
     * Package-level access to the tree viewer, for other classes in this package.
     */
    TreeViewer getView() {
        return profileViewer;
    }

    @Override
    public void dispose() {
        // disposing is set first, so any tree update still queued by enableActions skips the tree
        // once it runs.
        disposing = true;
        traceStop();

        // Unconfigure this view if the associated Performance Counter view is not coming up
        if (target != null && !target.getViewRegistry().isConfigured(SwvPerfCounterViewer.class)) {
            configure(false);
        }
        // The base class is disposed last, after stopping and any unconfiguring have used the
        // target.
        super.dispose();
    }
}
