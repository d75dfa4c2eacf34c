/*
 * Shows host string messages from the target in a single table and drives the commands that set
 * up, poll, reset and tear down host strings tracing. traceConfigure posts the trace setup, loads
 * the XML definitions and, if the preference is set, turns on timestamps, then sets the shared
 * configured flag that traceUnconfigure checks before undoing these steps. Each timer event posts
 * a request and passes the returned list to reportModelUpdated, while modelUpdated rebinds the
 * table when the model object changes and refreshes it. Actions are created disabled, and
 * enableActions toggles them and, later on the UI thread, the table.
 */
package com.fenvavio.dsfswv.views.hoststrings;

import com.fenvavio.debugcommon.swv.SwvException;
import com.fenvavio.dsfswv.Activator;
import com.fenvavio.dsfswv.model.SwvDataModelContentProvider;
import com.fenvavio.dsfswv.packets.SwvConfigureHostStringsTrace;
import com.fenvavio.dsfswv.packets.SwvConfigureTimeStamp;
import com.fenvavio.dsfswv.packets.SwvLoadHostStringsXML;
import com.fenvavio.dsfswv.packets.SwvRequestHostStrings;
import com.fenvavio.dsfswv.packets.SwvResetHostStrings;
import com.fenvavio.dsfswv.views.dialog.SwvBaseConfigureDialog;
import com.fenvavio.dsfswv.views.helpers.AbstractSwvViewPart;
import com.fenvavio.dsfswv.views.helpers.SwvColumnInfo;
import com.fenvavio.dsfswv.views.helpers.SwvProperties;
import com.fenvavio.dsfswv.views.helpers.SwvSaveViewToFile;
import com.fenvavio.dsfswv.views.hoststrings.model.SwvHostStringItem;
import com.fenvavio.utils.general.Reporter;
import com.fenvavio.utils.gui.ColumnSelectorDialog;
import com.fenvavio.utils.gui.GenericColumnSorter;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class SwvHostStringsView extends AbstractSwvViewPart
{
    /**
     * Format string filled with two arguments per loaded file in traceConfigure: the XML file name
     * and its host id.
     */
    private static final String MSG_LOADED = Messages.getString("SwvHostStringsView.8"); //$NON-NLS-1$

    private TableViewer hsViewer;
    private SashForm sashForm;
    private Action chooseAction;
    private Action resetAction;

    /**
     * One entry per table column, in creation order: header, column type given to the label
     * provider and sorter, layout weight, initial visibility and tooltip. Only the text and time
     * columns start shown, with weights 20 and 4. The other four start at zero width.
     */
    private static final SwvColumnInfo[] columnInfo =
    {
        new SwvColumnInfo(Messages.getString("SwvHostStringsView.0"), SwvHostStringItem.TEXT, 20, true, Messages.getString("SwvHostStringsView.1")), //$NON-NLS-1$ //$NON-NLS-2$
        new SwvColumnInfo(Messages.getString("SwvHostStringsView.2"), SwvHostStringItem.TIME, 4, true, Messages.getString("SwvHostStringsView.3")), //$NON-NLS-1$ //$NON-NLS-2$
        new SwvColumnInfo(Messages.getString("SwvHostStringsView.4"), SwvHostStringItem.REGISTER, 1, false, Messages.getString("SwvHostStringsView.5")), //$NON-NLS-1$ //$NON-NLS-2$
        new SwvColumnInfo(Messages.getString("SwvHostStringsView.6"), SwvHostStringItem.INDEX, 1, false, Messages.getString("SwvHostStringsView.7")), //$NON-NLS-1$ //$NON-NLS-2$
    	new SwvColumnInfo(Messages.getString("SwvHostStringsView.11"), SwvHostStringItem.TYPE, 1, false, Messages.getString("SwvHostStringsView.12")),
        new SwvColumnInfo(Messages.getString("SwvHostStringsView.13"), SwvHostStringItem.COLOR, 1, false, Messages.getString("SwvHostStringsView.14")),
    };

    /**
     * Last object passed to modelUpdated. It is compared by identity to decide whether the viewer
     * needs a new input.
     */
    private Object model = null;

    @Override
    public void configureToolBar(IToolBarManager toolBarManager)
    {
        fillLocalToolBar(toolBarManager);
    }

    @Override
    public void createActions()
    {
        super.createActions();

        chooseAction = new Action()
        {
            @Override
            public void run()
            {
                new ColumnSelectorDialog(hsViewer.getTable().getShell(), hsViewer, getTitle()).open();
            }
        };
        chooseAction.setText(ColumnSelectorDialog.getTitle());
        chooseAction.setToolTipText(ColumnSelectorDialog.getDescription());
        chooseAction.setImageDescriptor(ColumnSelectorDialog.getImageDescriptor());
        // The chooser action is enabled only when ColumnSelectorDialog.SUPPORTED is true.
        chooseAction.setEnabled(ColumnSelectorDialog.SUPPORTED);

        // resets host strings messages
        resetAction = new Action()
        {
            @Override
            public void run()
            {
                // reset posts to the target's manager, so both steps need a connected target. The
                // refresh runs after the reset command has been posted.
                if (target != null)
                {
                    reset();
                    target.refresh();
                }
            }

        };
        resetAction.setText(Messages.getString("SwvHostStringsView.15")); //$NON-NLS-1$
        resetAction.setToolTipText(Messages.getString("SwvHostStringsView.16")); //$NON-NLS-1$
        resetAction.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages()
            .getImageDescriptor(ISharedImages.IMG_TOOL_REDO));

        // Now turn off...
        enableActions(false);
    }

    @Override
    public void createPartControl(Composite parent)
    {
        super.createPartControl(parent);

        parent.setLayout(new FillLayout());
        sashForm = new SashForm(parent, SWT.HORIZONTAL);
        // The divider is 2 pixels wide. There is only one pane, so the weight of 100 below gives
        // it the whole form.
        sashForm.SASH_WIDTH = 2;

        createViewerPane(sashForm);

        sashForm.setWeights(new int[]
        {
            100
        });
    }

    private Composite createViewerPane(Composite parent)
    {
        // Viewer pane
        Composite viewerPane = new Composite(parent, SWT.NONE);

        hsViewer = new TableViewer(viewerPane, SWT.FULL_SELECTION | SWT.BORDER);
        // The content provider is built from the view site. The viewer's input is the view site at
        // first and later whatever modelUpdated receives.
        hsViewer.setContentProvider(new SwvDataModelContentProvider(getViewSite()));

        TableColumnLayout columnLayout = new TableColumnLayout();
        viewerPane.setLayout(columnLayout);

        for (int i = 0; i < columnInfo.length; i++)
        {
            SwvColumnInfo column = columnInfo[i];

            int columnType = column.columnType;
            TableViewerColumn tableViewerColumn = new TableViewerColumn(hsViewer, SWT.NONE);
            TableColumn tableColumn = tableViewerColumn.getColumn();
            tableColumn.setText(column.header);
            tableColumn.setToolTipText(column.tip);
            tableColumn.setMoveable(true);

            // Hidden columns get zero weight and zero minimum width, so they take no space but
            // still exist in the table.
            int minWidth = column.show ? 10 : 0;
            int width = column.show ? column.weight : 0;

            columnLayout.setColumnData(tableColumn, new ColumnWeightData(width, minWidth, true)); 

            //
            // Note: Since there are no editable entries, no EditingSupport is provided;
            // we just provide label info
            //

            // We use the label provider to map from internal values to generated messages
            tableViewerColumn.setLabelProvider(new SwvHostStringsColumnLabelProvider(columnType));
            
            // Sorters are attached only to the column types that SwvHostStringItem.isSortable
            // accepts.
            if (SwvHostStringItem.isSortable(columnType))
            {
                GenericColumnSorter sorter = new GenericColumnSorter(hsViewer, tableViewerColumn, columnType)
                {
                    @Override
                    protected int doCompare(Viewer viewer, Object e1, Object e2, int column)
                    {
                        if (e1 instanceof SwvHostStringItem)
                        {
                            SwvHostStringItem item1 = (SwvHostStringItem)e1;
                            SwvHostStringItem item2 = (SwvHostStringItem)e2;
                            // The arguments are swapped, item2 against item1, which reverses
                            // compareTo's order. An element that is not a host string item
                            // compares equal.
                            return item2.compareTo(item1, column);
                        }
                        return 0;
                    }
                };
                
                // The time column is made the initial sort column, with direction -1.
                if (columnType == SwvHostStringItem.TIME)
                {
                    sorter.setSorter(sorter, -1);
                }
            }
        }

        // The table starts disabled and with the view site as input, until enableActions(true) and
        // modelUpdated change both.
        hsViewer.setInput(getViewSite());
        hsViewer.getTable().setLinesVisible(true);
        hsViewer.getTable().setHeaderVisible(true);
        hsViewer.getTable().setEnabled(false);

        return viewerPane;
    }

    @Override
    public void debugContextChanged(Object source, Object context)
    {
    }

    @Override
    protected void enableActions(boolean enable)
    {
        super.enableActions(enable);

        // always enable save action
        saveAction.setEnabled(true);

        // Reset follows the flag, while save was forced on just above.
        resetAction.setEnabled(enable);

        // The table state is queued to the display thread with asyncExec. The check skips it if
        // the viewer is gone or the view is disposing by the time the runnable runs.
        Display.getDefault().asyncExec(new Runnable()
        {
            @Override
            public void run()
            {
                if (hsViewer != null && disposing == false)
                {
                    hsViewer.getTable().setEnabled(enable);
                }
            }
        });
    }

    @Override
    public void fillContextMenu(IMenuManager manager)
    {
        fillMenu(manager);
    }

    @Override
    public void fillLocalPullDown(IMenuManager manager)
    {
        fillMenu(manager);
    }

    /**
     * Lists the same actions as fillMenu, plus a second separator and the about action at the end.
     */
    private void fillLocalToolBar(IToolBarManager manager)
    {
        manager.add(continuousRefreshAction);
        manager.add(refreshAction);
        manager.add(settingsAction);
        manager.add(new Separator());
        manager.add(resetAction);
        manager.add(saveAction);
        manager.add(new Separator());
        manager.add(aboutAction);
    }

    private void fillMenu(IMenuManager manager)
    {
        manager.add(continuousRefreshAction);
        manager.add(refreshAction);
        manager.add(settingsAction);
        manager.add(new Separator());
        manager.add(resetAction);
        manager.add(saveAction);
    }

    @Override
    public Composite getControl()
    {
        return sashForm;
    }

    @Override
    public int getDialogType()
    {
        // The dialog type is the same value as getType, the host strings type.
        return getType();
    }

    @Override
    public String getIconName()
    {
        return "hoststrings";
    }

    @Override
    public String[] getSaveExtensions()
    {
        return new String[]
        {
            "*.csv"
        };
    }

    @Override
    public String getTitle()
    {
        return Messages.getString("SwvHostStringsView.10"); //$NON-NLS-1$
    }

    @Override
    protected int getType()
    {
        return SwvBaseConfigureDialog.TypeHostStrings;
    }

    @Override
    public void getViewProperties(IMemento memento)
    {
        if (memento != null)
        {
            // A null memento does nothing; otherwise the viewer and memento are handed to the
            // column selector helper.
            ColumnSelectorDialog.getColumnProperties(hsViewer, memento);
        }
    }

    @Override
    public void modelUpdated(Object data)
    {
        // A different object, or the first one, becomes the viewer input. The same object keeps
        // its current input.
        if (model == null || model != data)
        {
            model = data;
            hsViewer.setInput(model);
        }
        /*
         * It seems that we are sometimes getting updated for the wrong view. Add extra check here.
         */
        if (model != null)
        {
            // After the branch above, model is always the same object as data, so this refreshes
            // for every non-null data. Null data clears the input and skips the refresh.
            if (model.equals(data))
            {
                hsViewer.refresh();
            }
        }
    }

    private void reset()
    {
        // Builds a reset command and posts it to the target's manager. The reset action checks
        // that target is non-null first.
        SwvResetHostStrings command = new SwvResetHostStrings();
        try
        {
            command.post(target.getSwvManager());
        }
        catch (SwvException e)
        {
        }
    }

    @Override
    public void setFocus()
    {
        hsViewer.getControl().setFocus();
    }

    @Override
    public void setViewProperties(IMemento memento)
    {
        if (memento != null)
        {
            ColumnSelectorDialog.setColumnProperties(hsViewer, memento);
        }
    }

    @Override
    public void setVisible(boolean visible)
    {
    }

    @Override
    public void timerEventOccured(boolean force, long time)
    {
        try
        {
        // Now update our part:
            SwvRequestHostStrings request = new SwvRequestHostStrings((byte) 1, 0, 0);
            request.post(target.getSwvManager());
            
            reportModelUpdated(request.getHostStrings());
        }
        catch (SwvException e)
        {
            Activator.getDefault().trace(e);
        }
    }

    @Override
    public boolean traceConfigure(int type, SwvProperties properties) throws SwvException
    {
        // The work runs only for the host strings type. Other types return the current configured
        // flag unchanged.
        if (type == getType())
        {
            IPreferenceStore store = Activator.getDefault().getPreferenceStore();
            // The capture size comes from the preference store, not from the dialog's captureSize
            // field.
            int capture_size = store.getInt("hoststringscapturesize");

            SwvConfigureHostStringsTrace htConfigureCommand = new SwvConfigureHostStringsTrace(
                (byte) 1, capture_size, (byte) 0,
                (byte) 1, null);
            htConfigureCommand.post(target.getSwvManager());

            String hsFile = properties.getProperty("hsFile"); //$NON-NLS-1$
            String hsId = properties.getProperty("hsId"); //$NON-NLS-1$

            target.getProgramName(target.getCurrentLaunch());

            SwvLoadHostStringsXML hsCommand = new SwvLoadHostStringsXML((byte) 1,
                (byte) 0, hsFile, hsId, null, null);
            hsCommand.post(target.getSwvManager());
            // After posting, the command exposes parallel arrays of loaded file names and host
            // ids. The loop indexes both by i, so toHostId must be at least as long as xmlFile.
            String[] xmlFile = hsCommand.xmlFile;
            String[] toHost = hsCommand.toHostId;
            for (int i = 0; i < xmlFile.length; i++)
            {
                Reporter.statusMessage(String.format(MSG_LOADED, xmlFile[i], toHost[i]), false);
            }

            // Timestamps are configured only when the timestamps preference is true.
            boolean useTimestamp = store.getBoolean("timestamps");
            if (useTimestamp)
            {
                SwvConfigureTimeStamp timestamp = new SwvConfigureTimeStamp((byte) 1,
                    1, false);
                timestamp.post(target.getSwvManager());
            }

            // configured is set only after every post has succeeded. A thrown SwvException leaves
            // it unchanged and reaches the caller.
            configured = true;
        }
        return configured;
    }

    @Override
    public boolean traceSave(String fileName)
    {
        // CSV output matches the single "*.csv" extension from getSaveExtensions.
        boolean csv = true;
        SwvSaveViewToFile save = new SwvSaveViewToFile(hsViewer);
        return save.dump(fileName, csv, 0);
    }

    @Override
    public void traceStop()
    {
        super.traceStop();

        // After a stop, continuous refresh is unchecked and manual refresh is enabled again.
        continuousRefreshAction.setChecked(false);
        refreshAction.setEnabled(true);
    }

    @Override
    protected void traceUnconfigure()
    {
        if (configured)
        {
            // The steps run in the reverse order of traceConfigure. If one post throws, the later
            // ones are skipped, but configured is still cleared below.
            try
            {
                SwvConfigureTimeStamp timestamp =
                    new SwvConfigureTimeStamp((byte) 0, 0, false);
                timestamp.post(target.getSwvManager());

                // Removes all the strings that had been loaded...
                SwvLoadHostStringsXML load = new SwvLoadHostStringsXML(
                    (byte) 3);
                load.post(target.getSwvManager());

                /* Turns off processing */
                SwvConfigureHostStringsTrace unconfig =
                    new SwvConfigureHostStringsTrace((byte) 0);
                unconfig.post(target.getSwvManager());
            }
            catch (SwvException e)
            {
            }
        }
        configured = false;
    }

    @Override
    protected void traceClear()
    {
        // Passes a new, empty host string list rather than null. If this reaches modelUpdated, it
        // is a different object from the current model, so it becomes the input and the table
        // shows no rows.
        reportModelUpdated(new SwvHostStringList());
    }
}
