/*
 * Shows per-interrupt statistics in a sortable tree table. createActions builds the reset and
 * column-chooser actions, and createPartControl builds one column per columnInfo entry, with its
 * label provider and sorter. traceConfigure posts configuration packets to the target's SWV
 * manager. timerEventOccured then requests statistics and reports the returned header, which comes
 * back through modelUpdated to set or refresh the tree input. Interrupt sampling is shared with
 * the SwvIntTrace view, so configure and unconfigure check the view registry before switching it.
 * traceUnconfigure undoes the configuration and disables the actions.
 */
package com.fenvavio.dsfswv.views.interrupt;

import com.fenvavio.debugcommon.swv.SwvException;
import com.fenvavio.dsfswv.Activator;
import com.fenvavio.dsfswv.model.SwvDataModelColumnLabelProvider;
import com.fenvavio.dsfswv.model.SwvDataModelContentProvider;
import com.fenvavio.dsfswv.packets.SwvConfigureIntSample;
import com.fenvavio.dsfswv.packets.SwvConfigureIntStatistics;
import com.fenvavio.dsfswv.packets.SwvConfigureTimeStamp;
import com.fenvavio.dsfswv.packets.SwvRequestIntStatistics;
import com.fenvavio.dsfswv.packets.SwvResetIntStatistics;
import com.fenvavio.dsfswv.views.canvas.SwvIntTrace;
import com.fenvavio.dsfswv.views.dialog.SwvBaseConfigureDialog;
import com.fenvavio.dsfswv.views.helpers.AbstractSwvViewPart;
import com.fenvavio.dsfswv.views.helpers.SwvColumnInfo;
import com.fenvavio.dsfswv.views.helpers.SwvProperties;
import com.fenvavio.dsfswv.views.helpers.SwvSaveViewToFile;
import com.fenvavio.dsfswv.views.helpers.SwvSourceFileLookup;
import com.fenvavio.dsfswv.views.interrupt.model.SwvInterruptDataItem;
import com.fenvavio.dsfswv.views.interrupt.model.SwvInterruptHeader;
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
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * As the link tooltip listener, it receives source links clicked in name-column tooltips through
 * linkSelected.
 */
public class SwvInterruptViewer extends AbstractSwvViewPart implements ILinkToolTipListener {
	/**
	 * The second argument is the model column type the column displays, and the third is its layout
	 * weight. With weights of 3 and 1, the first column gets three times the width share of each
	 * other column.
	 */
	private static final SwvColumnInfo[] columnInfo = { 
		new SwvColumnInfo(Messages.getString("SwvInterruptViewer.0"), SwvInterruptDataItem.NAME, 3, true, Messages.getString("SwvInterruptViewer.1")), //$NON-NLS-1$ //$NON-NLS-2$
		new SwvColumnInfo(Messages.getString("SwvInterruptViewer.2"), SwvInterruptDataItem.COUNT, 1, true, Messages.getString("SwvInterruptViewer.3")), //$NON-NLS-1$ //$NON-NLS-2$
		new SwvColumnInfo(Messages.getString("SwvInterruptViewer.4"), SwvInterruptDataItem.TIME_IN, 1, true, Messages.getString("SwvInterruptViewer.5")), //$NON-NLS-1$ //$NON-NLS-2$
		new SwvColumnInfo(Messages.getString("SwvInterruptViewer.6"), SwvInterruptDataItem.MIN_TIME_IN, 1, true, Messages.getString("SwvInterruptViewer.7")), //$NON-NLS-1$ //$NON-NLS-2$
		new SwvColumnInfo(Messages.getString("SwvInterruptViewer.8"), SwvInterruptDataItem.MAX_TIME_IN, 1, true, Messages.getString("SwvInterruptViewer.9")), //$NON-NLS-1$ //$NON-NLS-2$
		new SwvColumnInfo(Messages.getString("SwvInterruptViewer.10"), SwvInterruptDataItem.MIN_TIME_BETWEEN, 1, true, Messages.getString("SwvInterruptViewer.11")), //$NON-NLS-1$ //$NON-NLS-2$
		new SwvColumnInfo(Messages.getString("SwvInterruptViewer.12"), SwvInterruptDataItem.MAX_TIME_BETWEEN, 1, true, Messages.getString("SwvInterruptViewer.13")), //$NON-NLS-1$ //$NON-NLS-2$
		new SwvColumnInfo(Messages.getString("SwvInterruptViewer.14"), SwvInterruptDataItem.TOTAL_TIME_BETWEEN, 1, true, Messages.getString("SwvInterruptViewer.15")), //$NON-NLS-1$ //$NON-NLS-2$
		new SwvColumnInfo(Messages.getString("SwvInterruptViewer.16"), SwvInterruptDataItem.TIME_SINCE_RUN, 1, true, Messages.getString("SwvInterruptViewer.17")), //$NON-NLS-1$ //$NON-NLS-2$
		new SwvColumnInfo(Messages.getString("SwvInterruptViewer.18"), SwvInterruptDataItem.FIRST_TIME_RUN, 1, true, Messages.getString("SwvInterruptViewer.19")), //$NON-NLS-1$ //$NON-NLS-2$
		new SwvColumnInfo(Messages.getString("SwvInterruptViewer.20"), SwvInterruptDataItem.CURRENT_TIME, 1, true, Messages.getString("SwvInterruptViewer.21")), //$NON-NLS-1$ //$NON-NLS-2$
		new SwvColumnInfo(Messages.getString("SwvInterruptViewer.22"), SwvInterruptDataItem.OVERHEAD_TIME, 1, true, Messages.getString("SwvInterruptViewer.23")), //$NON-NLS-1$ //$NON-NLS-2$
		new SwvColumnInfo(Messages.getString("SwvInterruptViewer.24"), SwvInterruptDataItem.SLEEP_TIME, 1, true, Messages.getString("SwvInterruptViewer.25")), //$NON-NLS-1$ //$NON-NLS-2$
	};

	@Override
	public void configureToolBar(IToolBarManager tbm) {
	    fillLocalToolBar(tbm);
	}

	@Override
	public void createActions() {
		super.createActions();
	    // The reset clears the statistics on the target and then forces a fetch, so the table
	    // shows the result at once. Per timerEventOccured, that forced fetch runs only when
	    // continuous refresh is off; in continuous mode the next timer tick fetches instead.
	    resetAction = new Action()
	    {
	        @Override
	        public void run()
	        {
	            reset();
	            timerEventOccured(true,System.currentTimeMillis());
	        }
	    };

	    resetAction.setText(Messages.getString("SwvInterruptViewer.32")); //$NON-NLS-1$
	    resetAction.setToolTipText(Messages.getString("SwvInterruptViewer.33")); //$NON-NLS-1$
	    resetAction.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_REDO));
	    
	    // Opens the column selector on this tree; the action is enabled only where the selector is
	    // supported.
	    chooseAction = new Action() {
	        @Override
	        public void run() {
	            new ColumnSelectorDialog(intViewer.getTree().getShell(), intViewer, SwvInterruptViewer.this.getTitle()).open();
	        }
	    };
	    chooseAction.setText(ColumnSelectorDialog.getTitle());
	    chooseAction.setToolTipText(ColumnSelectorDialog.getDescription());
	    chooseAction.setImageDescriptor(ColumnSelectorDialog.getImageDescriptor());
	    chooseAction.setEnabled(ColumnSelectorDialog.SUPPORTED);

		// Must come after resetAction is assigned, because enableActions sets its state. The
		// actions stay disabled until traceConfigure enables them.
		enableActions(false);
	}

	@Override
	public void createPartControl(Composite parent)
	{
		super.createPartControl(parent);

		// TreeColumnLayout must be the layout of a composite that holds only the tree. getControl
		// returns this child composite.
		Composite child = new Composite(parent, SWT.NONE);

		intViewer = new TreeViewer(child, SWT.FULL_SELECTION);
		intViewer.setContentProvider(new SwvDataModelContentProvider(getViewSite()));

		TreeColumnLayout treeColumnLayout = new TreeColumnLayout();
		child.setLayout(treeColumnLayout);
		
		// Tooltips are recreated per cell, and link clicks in them come back to linkSelected.
		LinkToolTip.enableFor(intViewer, ToolTip.RECREATE, this);

		for (int col = 0; col < columnInfo.length; col++)
		{
			// The model column type picks both the label provider and the sort key for this
			// column.
			int columnNumber = columnInfo[col].columnType;
			
		    TreeViewerColumn iViewerColumn = new TreeViewerColumn(intViewer, SWT.NONE);
		    TreeColumn column1 = iViewerColumn.getColumn();
			column1.setText(columnInfo[col].header);
			column1.setToolTipText(columnInfo[col].tip);
			column1.setMoveable(true);
			
			// A hidden column (show false) gets weight 0 and no minimum width. All 13 entries here
			// are shown, so the weights sum to 3 + 12 × 1 = 15, and the name column takes 3/15 =
			// 20% of the width, with each column at least 10 pixels.
			int minWidth = (columnInfo[col].show ? 10 : 0);
			int weight = (columnInfo[col].show ? columnInfo[col].weight : 0);
			treeColumnLayout.setColumnData(column1, new ColumnWeightData(weight, minWidth, true));
			
			SwvDataModelColumnLabelProvider lp;
			// the name column shows source links in its tooltip
		    if (columnNumber == SwvInterruptDataItem.NAME)
		    {
		    	lp = new SwvInterruptLabelProvider();
		    }
		    else
		    {
		    	lp = new SwvDataModelColumnLabelProvider(columnNumber);
		    }
		    iViewerColumn.setLabelProvider(lp);
		    
		    if (SwvInterruptDataItem.isSortable(columnNumber))
		    {
                // Calls compareTo on the second element with the first as its argument. Elements
                // that are not interrupt items compare as equal.
                GenericColumnSorter sorter = new GenericColumnSorter(intViewer, iViewerColumn, columnNumber)
                {
                    @Override
                    protected int doCompare(Viewer viewer, Object e1, Object e2, int columnNum)
                    {
                        if (e1 instanceof SwvInterruptDataItem)
                        {
                        	SwvInterruptDataItem i1 = (SwvInterruptDataItem)e1;
                            return ((SwvInterruptDataItem)e2).compareTo(i1, columnNum);
                        }
                        return 0;
                    }
                };
                if (columnNumber == SwvInterruptDataItem.COUNT)
                {
                    // The table initially sorts by the count column with direction -1.
                    sorter.setSorter(sorter, -1);
                }
		    }
		}
		

		// The view site is the first input. modelUpdated later swaps in the statistics header. The
		// tree stays disabled until enableActions(true) runs.
		intViewer.setInput(getViewSite());

		intViewer.getTree().setLinesVisible(true);
		intViewer.getTree().setHeaderVisible(true);
		intViewer.getTree().setEnabled(false);

	}

	@Override
	public void debugContextChanged(Object source, Object context)
	{
		// A null context means the debug context went away, so tracing is stopped.
		if (context == null)
		{
			traceStop();
		}
	}

	/**
	 * Save is always enabled, whatever the flag. The tree's enabled state is set through asyncExec
	 * so the widget is touched on the UI thread. The null and disposing checks skip it once the
	 * view is gone or being torn down.
	 */
	@Override
	protected void enableActions(final boolean enabled)
	{
		super.enableActions(enabled);
		resetAction.setEnabled(enabled);
		saveAction.setEnabled(true);

        Display.getDefault().asyncExec(new Runnable()
        {
            @Override
            public void run()
            {
                if (intViewer != null && !disposing)
                {
                    intViewer.getTree().setEnabled(enabled);
                }
            }
        });

	}

	/**
	 * The context menu and the pull-down share the same entries. Only the toolbar also carries the
	 * about action.
	 */
	@Override
	public void fillContextMenu(IMenuManager mgr) {
		fillMenu(mgr);
	}

	@Override
	public void fillLocalPullDown(IMenuManager mgr) {
		fillMenu(mgr);
	}

	private void fillLocalToolBar(IToolBarManager tbm)
	{
		tbm.add(continuousRefreshAction);
		tbm.add(refreshAction);
	    tbm.add(settingsAction);
		tbm.add(new Separator());
		tbm.add(resetAction);
		tbm.add(saveAction);
		tbm.add(new Separator());
		tbm.add(aboutAction);
	}

	private void fillMenu(IMenuManager mgr)
	{
		mgr.add(continuousRefreshAction);
		mgr.add(refreshAction);
	    mgr.add(settingsAction);
		mgr.add(new Separator());
		mgr.add(resetAction);
		mgr.add(saveAction);
	}

	/**
	 * Returns the child composite created in createPartControl, not the tree itself.
	 */
	@Override
	public Composite getControl()
	{
		return intViewer.getControl().getParent();
	}

	@Override
	public int getDialogType()
	{
		return getType();
	}
	
	@Override
	public String getIconName()
	{
		return "interrupt";
	}

	@Override
	public String[] getSaveExtensions()
	{
		return new String[]{"*.csv"};
	}

	@Override
	public String getTitle() {
		return Messages.getString("SwvInterruptViewer.26"); //$NON-NLS-1$
	}

	@Override
	protected int getType()
	{
		return SwvBaseConfigureDialog.TypeInterrupt;
	}

	/**
	 * Stores the column state of the tree in the memento when one is given; setViewProperties
	 * restores it.
	 */
	@Override
	public void getViewProperties(IMemento viewState) {
        if (viewState != null)
        {
        	ColumnSelectorDialog.getColumnProperties(intViewer, viewState);
        }
	}

	/**
	 * Opens the link in an editor, resolved against the project of the current launch. When the
	 * lookup returns null, the status message is formatted with the link. Otherwise it is
	 * formatted with the returned string.
	 */
	public void linkSelected(String link)
	{
		IProject project = target.getProject(target.getCurrentLaunch());
		String res = new SwvSourceFileLookup(getViewSite().getShell()).openInEditor(project, link);
		if (res == null)
		{
			Reporter.statusMessage(String.format(Messages.getString("SwvInterruptViewer.27"), link), true); //$NON-NLS-1$
		}
		else
		{
			Reporter.statusMessage(String.format(Messages.getString("SwvInterruptViewer.28"), res), true); //$NON-NLS-1$
		}
	}

	/**
	 * A new object, checked by reference, replaces the tree input, and a non-null model that
	 * equals obj is then refreshed. So on the first call both happen, and a repeated call with the
	 * same object only refreshes. A null obj clears the input and skips the refresh.
	 */
	@Override
	public void modelUpdated(Object obj) {
		if (model == null || model != obj)
		{
			model = obj;
			intViewer.setInput(model);
		}

		if (model != null && model.equals(obj))
		{
			intViewer.refresh();
		}
	}

	private void reset()
	{
		try
		{
			// A failed reset is reported; the forced fetch that follows still runs.
			new SwvResetIntStatistics().post(target.getSwvManager());
		}
		catch (SwvException e)
		{
			Activator.getDefault().reportException(e);
		}
	}

	@Override
	public void setFocus() {
		intViewer.getControl().setFocus();
	}

	@Override
	public void setViewProperties(IMemento viewState) {
        if (viewState != null)
        {
        	ColumnSelectorDialog.setColumnProperties(intViewer, viewState);
        }
	}

	/**
	 * Deliberately does nothing.
	 */
	@Override
	public void setVisible(boolean visible) {
	}

	/**
	 * Fetches only when continuous and force differ. A timer tick (force false) fetches only in
	 * continuous mode, and a forced call (force true) fetches only when continuous refresh is off.
	 * Failures are only traced, and the table keeps its last data.
	 */
	@Override
	public void timerEventOccured(boolean force, long dummy)
	{
		if (continuous != force)
		{
			try
			{
			    SwvRequestIntStatistics ss = new SwvRequestIntStatistics();
			    ss.post(target.getSwvManager());
				reportModelUpdated(ss.getInterruptHeader());
			}
			catch (SwvException e)
			{
				Activator.getDefault().trace(e);
			}
		}
	}

	/**
	 * Only a request for this view's own type changes anything. Any other type returns the current
	 * configured state and applies it to the actions. The timestamp choice comes from the plug-in
	 * preference "timestamps", not from the properties argument.
	 */
	@Override
	public boolean traceConfigure(int type, SwvProperties properties)
			throws SwvException {
		if (type == getType())
		{
			boolean enableTimeStamps = Activator.getDefault().getPreferenceStore().getBoolean("timestamps");
			SwvInterruptHeader.getDefault().initialize();
            // enable interrupt sampling only if the interrupt trace view has not already done so
            if(!target.getViewRegistry().isConfigured(SwvIntTrace.class))
            {
                new SwvConfigureIntStatistics(true).post(target.getSwvManager());
                new SwvConfigureIntSample(true).post(target.getSwvManager());
            }
            if (enableTimeStamps)
            {
                new SwvConfigureTimeStamp((byte) 1, 1, false).post(target.getSwvManager());
            }
			// Stays set until traceUnconfigure clears it.
			configured = true;
		}
		enableActions(configured);
		return configured;
	}

	@Override
	public boolean traceSave(String filename)
	{
		// Writes the tree's contents to the given file and returns the result of the dump.
		SwvSaveViewToFile savedialog = new SwvSaveViewToFile(intViewer);
		return savedialog.dump(filename, true, 0);
	}

	@Override
	public void traceStop()
	{
		// After the base stop, continuous refresh is unchecked and manual refresh is re-enabled,
		// so the table can still be updated by hand.
		super.traceStop();
		continuousRefreshAction.setChecked(false);
		refreshAction.setEnabled(true);
	}

	/**
	 * Timestamps are switched off whenever this view was configured. Sampling and statistics are
	 * left on while SwvIntTrace is still configured. Packet failures are ignored, and the flag and
	 * actions are reset either way.
	 */
	@Override
	protected void traceUnconfigure()
	{
		if (configured)
		{
			try
			{
    			new SwvConfigureTimeStamp((byte) 0, 0, false).post(target.getSwvManager());
                // keep interrupt sampling on while the interrupt trace view still uses it
                if(!target.getViewRegistry().isConfigured(SwvIntTrace.class))
                {
                    new SwvConfigureIntSample(false).post(target.getSwvManager());
                    new SwvConfigureIntStatistics(false).post(target.getSwvManager());
                }
			}
			catch (SwvException e)
			{
			}
		}
		configured = false;
		enableActions(configured);
	}

	/**
	 * Created in createActions; read by enableActions and the toolbar and menus.
	 */
	private Action resetAction;
	private Action chooseAction;
	/**
	 * Created in createPartControl; most methods use it without a null check, so they assume the
	 * control exists.
	 */
	private TreeViewer intViewer;
	/**
	 * Last object given to modelUpdated, and the current tree input once set there.
	 */
	private Object model = null;

    /**
     * A configuration change in any other view triggers configure(false). Changes made by
     * SwvIntTrace are ignored, since that view shares interrupt sampling with this one.
     */
    @Override
    public void configureChange(AbstractSwvViewPart view)
    {
        if (!(view instanceof SwvIntTrace))
        {
            configure(false);
        }
    }
    
    @Override
    protected void traceClear()
    {
        // A newly built header goes through the same update path as fetched statistics, replacing
        // the current input.
        reportModelUpdated(new SwvInterruptHeader());
    }

}
