/*
 * Shows a trace view as two tables side by side in a horizontal sash. The left table lists the
 * expression items held by a SwvExpTraceManager, and ticking a row's checkbox turns tracing on or
 * off for that item. The right table shows trace data rows: each timer tick posts a
 * SwvRequestWatchpointTrace packet and passes the returned data to reportModelUpdated, and
 * modelUpdated resets the input of the right table. traceConfigure must run first, because it
 * creates the manager and enables the actions that every add, delete and edit path depends on.
 * traceUnconfigure saves the manager's state and switches tracing off while remembering the traced
 * items, and the next traceConfigure switches them back on.
 */
package com.fenvavio.dsfswv.views.exptrace;

import com.fenvavio.debugcommon.swv.SwvException;
import com.fenvavio.dsfswv.Activator;
import com.fenvavio.dsfswv.model.SwvDataModelContentProvider;
import com.fenvavio.dsfswv.packets.SwvConfigureTimeStamp;
import com.fenvavio.dsfswv.packets.SwvConfigureWatchTrace;
import com.fenvavio.dsfswv.packets.SwvRequestWatchpointTrace;
import com.fenvavio.dsfswv.views.dialog.SwvAddExpressionDialog;
import com.fenvavio.dsfswv.views.dialog.SwvBaseConfigureDialog;
import com.fenvavio.dsfswv.views.dialog.SwvListSelectionDialog;
import com.fenvavio.dsfswv.views.exptrace.item.SwvExpTraceManager;
import com.fenvavio.dsfswv.views.exptrace.item.SwvExpressionItem;
import com.fenvavio.dsfswv.views.exptrace.model.SwvExpTraceData;
import com.fenvavio.dsfswv.views.exptrace.model.SwvExpTraceDataItem;
import com.fenvavio.dsfswv.views.exptrace.variables.SwvSimpleIVariable;
import com.fenvavio.dsfswv.views.exptrace.variables.SwvVariableFinder;
import com.fenvavio.dsfswv.views.helpers.AbstractSwvViewPart;
import com.fenvavio.dsfswv.views.helpers.SwvColumnInfo;
import com.fenvavio.dsfswv.views.helpers.SwvComboEditingSupport;
import com.fenvavio.dsfswv.views.helpers.SwvExpressionEditingSupport;
import com.fenvavio.dsfswv.views.helpers.SwvProperties;
import com.fenvavio.dsfswv.views.helpers.SwvSaveViewToFile;
import com.fenvavio.utils.general.Reporter;
import com.fenvavio.utils.gui.GenericColumnSorter;
import com.fenvavio.utils.help.HelpContextHelper;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.cdt.debug.core.model.IExecFileInfo;
import org.eclipse.cdt.debug.core.model.IGlobalVariableDescriptor;
import org.eclipse.cdt.debug.mi.core.cdi.MI2CDIException;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListSelectionDialog;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

/**
 * View part that wires the expression and trace data tables to the actions, dialogs and SWV
 * packets it posts through the target's SWV manager, and also serves as the help listener for its
 * parent composite.
 */
@SuppressWarnings("restriction")
public class SwvExpTraceView extends AbstractSwvViewPart implements HelpListener {

	public static final String ID = "com.fenvavio.dsfswv.views.SwvExpTraceView";

	/**
	 * Used by createDialog as the prompt when no selection limit is given.
	 */
	private static final String EMPTY_STRING = new String();

	/**
	 * Column layout of the expression table. The array is static, and createEditPane writes a new
	 * label provider and editing support into each entry every time it runs. The EraseItem painter
	 * reads entry 0's label provider for the selected-row colour.
	 */
	private static final SwvColumnInfo expressionListInfo[] = {
		new SwvColumnInfo(Messages.getString("SwvExpTraceView.0"), SwvExpressionItemColumnProvider.COL_TYPE_EXPRESSION, 40, true, Messages.getString("SwvExpTraceView.1")), //$NON-NLS-1$ //$NON-NLS-2$
		new SwvColumnInfo(Messages.getString("SwvExpTraceView.40"), SwvExpressionItemColumnProvider.COL_TYPE_VALUE, 40, true, Messages.getString("SwvExpTraceView.41"), true), //$NON-NLS-1$ //$NON-NLS-2$
		new SwvColumnInfo(Messages.getString("SwvExpTraceView.52"), SwvExpressionItemColumnProvider.COL_TYPE_FORMAT_STRING, 40, true, Messages.getString("SwvExpTraceView.53"), true), //$NON-NLS-1$ //$NON-NLS-2$
		new SwvColumnInfo(Messages.getString("SwvExpTraceView.54"), SwvExpressionItemColumnProvider.COL_TYPE_TRACE_TYPE, 40, true, Messages.getString("SwvExpTraceView.55"), true), //$NON-NLS-1$ //$NON-NLS-2$
		new SwvColumnInfo(Messages.getString("SwvExpTraceView.56"), SwvExpressionItemColumnProvider.COL_TYPE_ACCESS_TYPE, 40, true, Messages.getString("SwvExpTraceView.57"), true), //$NON-NLS-1$ //$NON-NLS-2$
	};
	
	/**
	 * Column layout of the trace data table. The weights add up to 70, so expression, value and
	 * time each get about 29% of the width and access type and repeat about 7% each.
	 * createViewPane fills in the label providers.
	 */
	private static final SwvColumnInfo traceViewerInfo[] = {
		new SwvColumnInfo(Messages.getString("SwvExpTraceView.12"), SwvExpTraceDataItem.EXPRESSION, 20, true, Messages.getString("SwvExpTraceView.13")), //$NON-NLS-1$ //$NON-NLS-2$
		new SwvColumnInfo(Messages.getString("SwvExpTraceView.14"), SwvExpTraceDataItem.VALUE, 20, true, Messages.getString("SwvExpTraceView.15")), //$NON-NLS-1$ //$NON-NLS-2$
		new SwvColumnInfo(Messages.getString("SwvExpTraceView.16"), SwvExpTraceDataItem.TIME, 20, true, Messages.getString("SwvExpTraceView.17")), //$NON-NLS-1$ //$NON-NLS-2$
		new SwvColumnInfo(Messages.getString("SwvExpTraceView.18"), SwvExpTraceDataItem.ACCESS_TYPE, 5, true, Messages.getString("SwvExpTraceView.19")), //$NON-NLS-1$ //$NON-NLS-2$
		new SwvColumnInfo(Messages.getString("SwvExpTraceView.20"), SwvExpTraceDataItem.REPEAT, 5, true, Messages.getString("SwvExpTraceView.21")), //$NON-NLS-1$ //$NON-NLS-2$
	};

	/**
	 * All actions stay null until createActions runs, and enableActions dereferences them, so
	 * enableActions must not be called before createActions.
	 */
	private Action addTraceAction;
	private Action enableTraceAction;
	private Action delTraceAction;
	private Action globalsAction;
	private Action delAllAction;
	private Action resetAction;
	private SashForm sashForm;
	private Action editAction;

	/**
	 * Global variable descriptors, reloaded from the debug target's IExecFileInfo by addExpression
	 * and getGlobalsFromUser. GlobalsContentProvider always returns whatever was loaded last. If
	 * the adapter is missing, the array keeps its old value.
	 */
	private IGlobalVariableDescriptor[] fGlobals;
	private TableViewer expressionItemViewer;

	/**
	 * Items whose tracing clearAllTrace switched off. clearAllTraceUndo switches them back on and
	 * empties the list, and traceConfigure calls it when a manager already exists.
	 */
	private List<SwvExpressionItem> previouslyTraced = new LinkedList<SwvExpressionItem>();
	/**
	 * Set by initHelp. While it is null, helpRequested does nothing.
	 */
	private String helpContextID = null;
	/**
	 * Created in traceConfigure and set back to null in traceTerminate. The add, delete and clear
	 * paths dereference it without a check, so they need a configured trace.
	 */
	private SwvExpTraceManager expTraceManager = null;
	private TableViewer traceDataViewer;
	/**
	 * The last model given to modelUpdated. It is compared by identity to decide whether the trace
	 * table gets a new input.
	 */
	private Object model = null;

	/**
	 * Adds one column per info entry, in array order, with header, tooltip, weight, label provider
	 * and editing support taken from the entry. Both tables decide sortability with
	 * SwvExpTraceDataItem.isSortable on the column type. Only the column whose type equals
	 * sortColumn gets an initial sort, and the expression table passes -1.
	 */
	private void setupViewer(TableViewer viewer, TableColumnLayout layout, SwvColumnInfo[] columnInfo, int sortColumn) {
		
		// NO_RECREATE keeps an open cell tooltip as long as the mouse stays in the area that
		// triggered it, instead of rebuilding it on every move.
		ColumnViewerToolTipSupport.enableFor(viewer,ToolTip.NO_RECREATE);

		for(int i=0; i<columnInfo.length; i++) {
			int columnType = columnInfo[i].columnType;
			TableViewerColumn col = new TableViewerColumn(viewer, SWT.NONE);
			TableColumn tc = col.getColumn();
			tc.setText(columnInfo[i].header);
			tc.setToolTipText(columnInfo[i].tip);
			tc.setMoveable(true);
			// The second argument makes the column resizable by the user while keeping its width
			// proportional to its weight.
			layout.setColumnData(col.getColumn(), new ColumnWeightData(columnInfo[i].weight, true));
			ColumnLabelProvider labelProvider = columnInfo[i].labelProvider;
			if(labelProvider!=null)col.setLabelProvider(labelProvider);
			EditingSupport editingSupport = columnInfo[i].editingSupport;
			if(editingSupport!=null)col.setEditingSupport(editingSupport);
			if(SwvExpTraceDataItem.isSortable(columnType)){
				GenericColumnSorter s = new GenericColumnSorter(viewer, col, columnType) {
					@Override
					protected int doCompare(Viewer viewer, Object e1, Object e2,int columnId) {
						if (e1 instanceof SwvExpTraceDataItem){
							SwvExpTraceDataItem dv1 = (SwvExpTraceDataItem) e1;
							SwvExpTraceDataItem dv2 = (SwvExpTraceDataItem) e2;
							// The arguments are passed reversed (dv2 against dv1), so for a given
							// column the rows come out in the opposite order to what
							// dv1.compareTo(dv2, columnId) would give.
							return dv2.compareTo(dv1,columnId);
						}
						// Expression items and any other non-trace rows compare as equal, so this
						// sorter never reorders them.
						return 0;
					}
				};
				// The -1 is the direction argument passed to GenericColumnSorter for the initial
				// sort of this column.
				if(columnType==sortColumn)s.setSorter(s, -1);
			}			
		}
		viewer.getTable().setLinesVisible(true);
		viewer.getTable().setHeaderVisible(true);
	}
	
	/**
	 * Ignores the viewer input and always returns the current fGlobals array, so a dialog lists
	 * the globals as of its last reload.
	 */
	class GlobalsContentProvider implements IStructuredContentProvider {

		public void dispose() {
		}

		public Object[] getElements(Object inputElement) {
			return getGlobals();
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

	}

	class GlobalsLabelProvider extends LabelProvider {

		/**
		 * Prefixes the name with the file part of the descriptor path in quotes. For example, path
		 * /src/app/main.c and name counter give 'main.c'::counter, and a null path gives just
		 * counter. Elements that are not descriptors return null.
		 */
		public String getText(Object element) {
			if (element instanceof IGlobalVariableDescriptor) {
				String path = ""; //$NON-NLS-1$
				if (((IGlobalVariableDescriptor)element).getPath() != null) {
					path = ((IGlobalVariableDescriptor)element).getPath().toString();
					int index = path.lastIndexOf('/');
					if (index != -1) {
						path = path.substring(index + 1);
					}
				}
				return ((path.length() > 0) ? '\'' + path + "'::" : "") + ((IGlobalVariableDescriptor)element).getName(); //$NON-NLS-1$  //$NON-NLS-2$
			}
			return null;
		}
	}

	private IGlobalVariableDescriptor[] getGlobals() {
		return fGlobals;
	}

	/**
	 * Reopens the add dialog for an existing item. Cancel leaves the item unchanged; otherwise the
	 * manager rebuilds items from the dialog's entries. An MI2CDIException is reported with the
	 * typed expression and the debugger's detail message, and any other exception goes to the
	 * Activator. The row is then updated and the check states recalculated.
	 */
	private void addExpression(String prompt, SwvExpressionItem expItem) {

		SwvAddExpressionDialog dialog = new SwvAddExpressionDialog(getShell(), prompt, expItem);
		if (dialog.open() == InputDialog.CANCEL) {
			return;
		}

		try {
			expTraceManager.createExpressionItems(expressionItemViewer,expItem, dialog);
		} 
		catch (Exception e) {
			if(e instanceof MI2CDIException){
				String msg = String.format(Messages.getString("SwvExpTraceView.26"), dialog.getExpression(), ((MI2CDIException)e).getDetailMessage()); //$NON-NLS-1$
				Reporter.reportError(getClass().getSimpleName(), msg);
			}
			else Activator.getDefault().reportException(e);
		}
		expressionItemViewer.update(expItem, null);
		calcViewerState();
	}
	
	/**
	 * Opens the add dialog, prefilled with the given expression or, when that is null, with the
	 * text selected in the active editor. The same dialog object is reopened in a loop until the
	 * user cancels or leaves add-more unset. Each string in the result becomes an item with the
	 * dialog's format string, trace type and access type, and tracing is started at once if the
	 * dialog asked for it.
	 */
	public void addExpression(String prompt, String expression) {
		if(expression==null)expression = getTextSelection();
		IDebugTarget dt = target.getDebugTarget();
		if(dt!=null){
			IExecFileInfo executableFilesInfo = dt.getAdapter(IExecFileInfo.class);
			if (executableFilesInfo != null) {
				try {
					fGlobals = executableFilesInfo.getGlobals();
				} catch (DebugException e) {
					Reporter.reportException(getClass().getSimpleName(), e);
				}
			}
		}
		else{
			// With no debug target, an empty array is used so the dialog still gets a non-null
			// list.
			fGlobals = new IGlobalVariableDescriptor[0];
		}

		SwvSimpleIVariable variables[] = new SwvVariableFinder(target).getNonNullVariables();
		// The checked-row count passed here is read once, before the loop, and is not refreshed
		// between rounds of the same dialog.
		SwvExpTraceAddDialog dialog = new SwvExpTraceAddDialog(getShell(), prompt, expression, fGlobals,new GlobalsContentProvider(), new GlobalsLabelProvider(),expTraceManager,getTraceItemCount(),variables);

		boolean more = true;
		while (more) {
			try {
				if (dialog.open() == InputDialog.CANCEL) {
					more = false;
					// Cancel leaves the loop before the results are read, so nothing from that
					// round is added. An exception instead still processes the current results and
					// then stops.
					break;
				}
				more = dialog.getAddMore();
			} catch (Exception e) {
				more = false;
				Activator.getDefault().trace(e);
			}

			String results[] = dialog.getResult();
			boolean enableTrace = dialog.getTraceEnable();
			String formatString = dialog.getFormatString();
			for (int i = 0; i < results.length; i++) {
				try {
					SwvExpressionItem expItem = expTraceManager.createExpressionItem(expressionItemViewer, results[i],formatString);
					expItem.setTraceType(dialog.getTraceType());
					expItem.setAccessType(dialog.getAccessType());
					if (enableTrace) {
						setTrace(expItem, true);
					}
				} catch (Exception e) {
					// Failures are reported per expression, so one bad entry does not stop the
					// others in the same round.
					if(e instanceof MI2CDIException){
						String msg = String.format(Messages.getString("SwvExpTraceView.26"), results[i], ((MI2CDIException)e).getDetailMessage());
						Reporter.reportError(getClass().getSimpleName(), msg);
						
					}
					else Activator.getDefault().reportException(e);
				}
			}
			// The input is set again after every round so that items added in this round show up
			// before the dialog reopens.
			expressionItemViewer.setInput(expTraceManager);
			expressionItemViewer.refresh();
			calcViewerState();
		}
	}

	/**
	 * Passing -1 lets the user pick any number of globals. Each chosen name then opens the add
	 * dialog once, prefilled with that name.
	 */
	private void addGlobals(String prompt) {
		try {
			String names[] = getGlobalsFromUser(-1);
			if (names != null) {
				for (int i = 0; i < names.length; i++) {
					addExpression(prompt,names[i]);
				}
			}
		} catch (DebugException e) {
			Reporter.reportException(getClass().getSimpleName(), e);
		}
	}

	/**
	 * Builds a fresh menu for the row under the pointer. Refresh appears only for a row that is
	 * not tracing; edit and delete appear only when there is a row; add always appears; delete-all
	 * needs more than one row. For example, right-clicking a tracing row in a two-row table gives
	 * edit, add, delete and delete all.
	 */
	private MenuManager buildContextMenu(Table tab, TableItem ti) {
		MenuManager mgr = new MenuManager();
		if(ti!=null){
			Object el = ti.getData();
			if(el instanceof SwvExpressionItem){
				if(!((SwvExpressionItem)el).isTracing())mgr.add(refreshAction);
				mgr.add(editAction);
			}
		}

		mgr.add(addTraceAction);
		if(ti!=null)mgr.add(delTraceAction);
		if(tab.getItemCount()>1)mgr.add(delAllAction);

		return mgr;
	}
	
	/**
	 * Ticks the checkbox of every tracing row but never unticks any, so callers that switch
	 * tracing off untick rows themselves. The trace data table is enabled only while at least one
	 * item is tracing, and an empty list disables it.
	 */
	private void calcViewerState() {
		boolean enabled = false;
		TableItem[] items = expressionItemViewer.getTable().getItems();
		for(int i=0;i<items.length;i++){
			Object object = items[i].getData();
			if(object instanceof SwvExpressionItem){
				if(((SwvExpressionItem)object).isTracing()){
					enabled=true;
					items[i].setChecked(true);
				}
			}
		}
		traceDataViewer.getTable().setEnabled(enabled);
		return;
	}


	/**
	 * Switches off every tracing item and records it for clearAllTraceUndo. The widget work is
	 * skipped while the view is disposing, because the table may already be gone.
	 */
	private void clearAllTrace() {
		if (previouslyTraced == null) {
			previouslyTraced = new LinkedList<SwvExpressionItem>();
		}
		SwvExpressionItem[] items = expTraceManager.getWatchItems();
		for (int i = 0; i < items.length; i++) {
			if (items[i].isTracing()) {
				setTrace(items[i], false);
				previouslyTraced.add(items[i]);
			}
		}
		if(disposing==false){
			TableItem[] tableItems = expressionItemViewer.getTable().getItems();
			for(int i=0;i<tableItems.length;i++){
				tableItems[i].setChecked(false);
			}
			calcViewerState();
		}
	}

	/**
	 * setTrace reports an addTrace failure instead of throwing, so one item that fails does not
	 * stop the rest from being re-enabled.
	 */
	private void clearAllTraceUndo() {
		for (SwvExpressionItem item : previouslyTraced) {
			setTrace(item, true);
		}
		previouslyTraced.clear();
	}

	@Override
	public void configureToolBar(IToolBarManager mgr) {
		fillLocalToolBar(mgr);
	}
	
	/**
	 * Each action forwards to a private method of this view. All of them start disabled, and
	 * enableActions(true) from traceConfigure turns them on.
	 */
	@Override
	public void createActions() {
		super.createActions();

		// Add action...
		addTraceAction = new Action() {
			@Override
			public void run() {
				addExpression(getText(), (String) null);
			}
		};
		addTraceAction.setText(Messages.getString("SwvExpTraceView.31")); //$NON-NLS-1$
		addTraceAction.setToolTipText(Messages.getString("SwvExpTraceView.32")); //$NON-NLS-1$
		addTraceAction.setImageDescriptor(Activator.getDefault().getImageDescriptor("exptrace_add"));
		
		enableTraceAction = new Action() {
			@Override
			public void run() {
				// Works only on the first selected element, and only when it is an expression
				// item.
				ISelection sel = expressionItemViewer.getSelection();
				if(sel==null || sel.isEmpty())return;

				if (sel instanceof IStructuredSelection ) {
					Object ti = ((IStructuredSelection)sel).getFirstElement();
					if (ti instanceof SwvExpressionItem ) {
						SwvExpressionItem item = (SwvExpressionItem)ti;
						addExpression(getText(), item);
					}
				}
			}
		};
		enableTraceAction.setText("Enable trace");
		enableTraceAction.setToolTipText("Enable trace fo this expression");
		enableTraceAction.setImageDescriptor(Activator.getDefault().getImageDescriptor("exptrace_add"));

		// Globals action...
		globalsAction = new Action() {
			@Override
			public void run() {
				addGlobals(getText());
			}
		};
		globalsAction.setText(Messages.getString("SwvExpTraceView.27")); //$NON-NLS-1$
		globalsAction.setToolTipText(Messages.getString("SwvExpTraceView.28")); //$NON-NLS-1$
		globalsAction.setImageDescriptor(Activator.getDefault().getImageDescriptor("exptrace_addglob"));

		// Reset trace action...
		resetAction = new Action() {
			// The target is refreshed only after reset has posted its packet and cleared the trace
			// data.
			@Override
			public void run() {
				reset();
				if (SwvExpTraceView.this.target != null) {
					SwvExpTraceView.this.target.refresh();
				}
			}
		};
		resetAction.setText(Messages.getString("SwvExpTraceView.29")); //$NON-NLS-1$
		resetAction.setToolTipText(Messages.getString("SwvExpTraceView.30")); //$NON-NLS-1$
		resetAction.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_REDO));

		// Delete specific trace action...
		delTraceAction = new Action() {
			public void run() {
				removeExpTrace(false);
			}
		};
		delTraceAction.setText(Messages.getString("SwvExpTraceView.33")); //$NON-NLS-1$
		delTraceAction.setToolTipText(Messages.getString("SwvExpTraceView.34")); //$NON-NLS-1$
		delTraceAction.setImageDescriptor(Activator.getDefault().getImageDescriptor("exptrace_del"));

		// Delete all traces action...
		delAllAction = new Action() {
			@Override
			public void run() {
				removeExpTrace(true);
			}
		};
		delAllAction.setText(Messages.getString("SwvExpTraceView.35")); //$NON-NLS-1$
		delAllAction.setToolTipText(Messages.getString("SwvExpTraceView.36")); //$NON-NLS-1$
		delAllAction.setImageDescriptor(Activator.getDefault().getImageDescriptor("exptrace_delall"));

		// Edit value action...
		editAction = new Action() {
			@Override
			public void run() {
				edit();
			}
		};
		editAction.setText(Messages.getString("SwvExpTraceView.48")); //$NON-NLS-1$
		editAction.setToolTipText(Messages.getString("SwvExpTraceView.49")); //$NON-NLS-1$
		editAction.setImageDescriptor(Activator.getDefault().getImageDescriptor("edit"));
		
		enableActions(false);
	}

	/**
	 * A limit of zero or more formats it into the prompt; for example, 3 shows a prompt naming
	 * three. A negative limit leaves the prompt empty. The list always shows the current fGlobals.
	 */
	private SwvListSelectionDialog createDialog(int maxSelection) {
		SwvListSelectionDialog dialog;
		String pmt = EMPTY_STRING;
		if (maxSelection >= 0) {
			pmt = String.format(Messages.getString("SwvExpTraceView.37"), maxSelection); //$NON-NLS-1$
		}
		dialog = new SwvListSelectionDialog(getShell(), fGlobals, new GlobalsContentProvider(), new GlobalsLabelProvider(), pmt, maxSelection);

		dialog.setTitle(Messages.getString("SwvExpTraceView.38")); //$NON-NLS-1$
		return dialog;
	}
	@Override
	public void createPartControl(Composite parent) {
		// The edit pane is created before the view pane because createViewPane ends with
		// calcViewerState, which reads the expression table. The sash is 2 pixels wide and splits
		// the space evenly.
		super.createPartControl(parent);
		parent.setLayout(new FillLayout());
		sashForm = new SashForm(parent, SWT.HORIZONTAL);
		sashForm.SASH_WIDTH = 2;
		createEditPane(sashForm);
		createViewPane(sashForm);
		sashForm.setWeights(new int[] { 50, 50 });
	}

	private void createEditPane(Composite parent) {
		Composite table = new Composite(parent, SWT.NULL);
		table.setLayout(new FillLayout());

		table.setFont(parent.getFont());

		// The CHECK style gives each row the checkbox that the selection listener below turns into
		// trace on or off.
		expressionItemViewer = new TableViewer (table,SWT.BORDER|SWT.H_SCROLL|SWT.V_SCROLL|SWT.MULTI|SWT.CHECK);
		TableColumnLayout layout = new TableColumnLayout();
		table.setLayout(layout);
		
		// The access type and trace type columns are edited with combo boxes filled from the name
		// lists of SwvExpressionItem. Every other editable column is edited through
		// SwvExpressionEditingSupport.
		for(int i=0; i<expressionListInfo.length; i++) {
			int columnType = expressionListInfo[i].columnType;
			expressionListInfo[i].labelProvider = new SwvExpressionItemColumnProvider(columnType);
			if(expressionListInfo[i].editable){
				// access type and trace type columns are edited with a combo box
				if(columnType==SwvExpressionItemColumnProvider.COL_TYPE_ACCESS_TYPE){
					expressionListInfo[i].editingSupport = new SwvComboEditingSupport(expressionItemViewer,columnType,SwvExpressionItem.getAccessTypeNames());
				}
				else if(columnType==SwvExpressionItemColumnProvider.COL_TYPE_TRACE_TYPE){
					expressionListInfo[i].editingSupport = new SwvComboEditingSupport(expressionItemViewer,columnType,SwvExpressionItem.getTraceTypeNames());
				}
				else expressionListInfo[i].editingSupport = new SwvExpressionEditingSupport(expressionItemViewer,columnType);
			}
		}
		
		setupViewer(expressionItemViewer, layout,expressionListInfo,-1);

		expressionItemViewer.getTable().addMouseListener( new MouseListener() {

			public void mouseDoubleClick(org.eclipse.swt.events.MouseEvent e) {
				;
			}

			public void mouseDown(org.eclipse.swt.events.MouseEvent e) {
				// A left press selects the row under the pointer. When no cell lies at that x, for
				// example beyond the last column, the row is looked up again at x 0 so that any
				// point at the row's height selects it.
				if (e.button == 1) {
					Table table = (Table) e.widget;
					TableItem item = table.getItem(new org.eclipse.swt.graphics.Point(e.x, e.y));
					if (item == null) {
						item = table.getItem(new org.eclipse.swt.graphics.Point(0, e.y));
					}
					if(item!=null)table.setSelection(item);
				}
			}

			public void mouseUp(org.eclipse.swt.events.MouseEvent e) {
				;
			}
		});


		// Register menu for context menu support on the table viewer...
		expressionItemViewer.getTable().addMouseListener( new MouseListener() {

			public void mouseDoubleClick(org.eclipse.swt.events.MouseEvent e) {
				;
			}

			public void mouseDown(org.eclipse.swt.events.MouseEvent e) {
				;
			}

			public void mouseUp(org.eclipse.swt.events.MouseEvent e) {
				// A right release opens the context menu for the row under the pointer, falling
				// back to x 0 as the left-click handler does. The selection is changed only when
				// that fallback found the row.
				if (e.button == 3) {
					Table table = (Table) e.widget;
					TableItem item = table.getItem(new org.eclipse.swt.graphics.Point(e.x, e.y));
					if (item == null) {
						item = table.getItem(new org.eclipse.swt.graphics.Point(0, e.y));
						if(item!=null)table.setSelection(item);
					}
					MenuManager manager = buildContextMenu(table, item);
					Menu menu = manager.createContextMenu(table);
					// The menu and its manager are freed once the chosen entry has run.
					menu.addListener(SWT.Hide, ev -> ev.display.asyncExec(manager::dispose));
					menu.setVisible(true);
				}
			}
		});

		expressionItemViewer.getTable().addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				TableItem item = (TableItem) event.item;
				if(item!=null){
					// A detail of SWT.CHECK is set when the checkbox is toggled rather than when
					// the row is selected. Plain selection clicks are ignored here.
					if(event.detail==SWT.CHECK){
						SwvExpressionItem expItem = (SwvExpressionItem)item.getData();
						setTrace(expItem, item.getChecked());
						// The checkbox is set back to what the item reports after setTrace, so it
						// shows the item's real state rather than the click.
						item.setChecked(expItem.isTracing());
						calcViewerState();
					}
				}
			}
		});
		expressionItemViewer.getTable().addListener(SWT.EraseItem, new Listener() {
			public void handleEvent(Event event) {
					// Hover highlight is always cleared. Unselected rows then keep the default
					// painting.
					event.detail &= ~SWT.HOT;
					if ((event.detail & SWT.SELECTED) == 0) return; /* item not selected */
					TableItem item = (TableItem) event.item;
					if(item==null)return;
					
					SwvExpressionItem expItem = (SwvExpressionItem)item.getData();
					Color color = null;
					// A selected tracing row takes the background that the expression column's
					// label provider gives it. Otherwise, or when that is null, the light shadow
					// system colour is used.
					if(expItem.isTracing()){
						ColumnLabelProvider lp = expressionListInfo[0].labelProvider;
						if(lp!=null){
							Color col = lp.getBackground(expItem);
							if(col!=null)color=col;
						}
					}
					Color oldcol = event.gc.getBackground();
					
					event.gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
					if(color==null){
						event.gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
					}
					else{
						event.gc.setBackground(color);
					}
					event.gc.fillRectangle(event.x, event.y, event.width, event.height);
					// The border is drawn one pixel smaller than the cell so that it stays inside
					// the bounds just filled.
					event.gc.drawRectangle(event.x, event.y, event.width - 1, event.height - 1);
					
					event.gc.setBackground(oldcol);
					event.gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
					// Clearing SELECTED and FOCUSED stops the platform from painting its own
					// selection over the custom fill.
					event.detail &= ~SWT.SELECTED;
					event.detail &= ~SWT.FOCUSED;
			}
		});

		// Stays disabled until enableActions(true) enables it on the display thread.
		expressionItemViewer.getTable().setEnabled(false);
		expressionItemViewer.setContentProvider(new SwvExpressionItemContentProvider());
		
	
	}
	
	private void createViewPane(Composite parent) {
		Composite table = new Composite(parent, SWT.NULL);
		traceDataViewer = new TableViewer(table, SWT.BORDER | SWT.FULL_SELECTION);
		
		TableColumnLayout layout = new TableColumnLayout();
		table.setLayout(layout);
		
		for(int i=0; i<traceViewerInfo.length; i++) {
			int columnType = traceViewerInfo[i].columnType;
			// Each trace column's label provider gets a reference to this view.
			traceViewerInfo[i].labelProvider = new SwvExpTraceColumnProvider(this,columnType);
		}
		
		// Trace data rows start sorted on the time column.
		setupViewer(traceDataViewer, layout,traceViewerInfo,SwvExpTraceDataItem.TIME);
		
		traceDataViewer.setContentProvider(new SwvDataModelContentProvider(getViewSite()));
		// The view site is only the starting input; modelUpdated replaces it with the trace model
		// once data arrives.
		traceDataViewer.setInput(getViewSite());
		calcViewerState();
	}


	@Override
	public void debugContextChanged(Object source, Object context) {
		;
	}

	/**
	 * Shows the first selected item's formatted value in an input dialog. OK writes the typed text
	 * into the target through the item and repaints the row.
	 */
	private void edit() {
		ISelection sel = expressionItemViewer.getSelection();
		if(sel==null || sel.isEmpty())return;
		
		if (sel instanceof IStructuredSelection ) {
			Object ti = ((IStructuredSelection)sel).getFirstElement();
			if (ti instanceof SwvExpressionItem ) {
				SwvExpressionItem item = (SwvExpressionItem)ti;
				InputDialog dialog = new InputDialog(getShell(),String.format(Messages.getString("SwvExpTraceView.50"), item.getExpression()), null, item.getFormattedValue(), null); //$NON-NLS-1$
				if (dialog.open() == InputDialog.OK) {
					item.setValueInTarget(dialog.getValue());
					expressionItemViewer.update(item, null);
				}
			}
		}
	}
	
	@Override
	protected void enableActions(boolean enable) {
		super.enableActions(enable);
		globalsAction.setEnabled(enable);
		addTraceAction.setEnabled(enable);
		delTraceAction.setEnabled(enable);
		delAllAction.setEnabled(enable);
		resetAction.setEnabled(enable);
		// Save stays enabled whatever the argument, unlike the other actions.
		saveAction.setEnabled(true);
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				// The table changes run later on the display thread and are skipped once disposal
				// has begun. The trace data table is only ever disabled here; calcViewerState
				// enables it when an item is tracing.
				if(expressionItemViewer!=null && disposing==false)expressionItemViewer.getTable().setEnabled(enable);
				if(traceDataViewer!=null && disposing==false){
					if(enable==false)traceDataViewer.getTable().setEnabled(enable);
				}
			}
		});
	}

	@Override
	public void fillContextMenu(IMenuManager mgr) {
		fillMenu(mgr);
	}

	@Override
	public void fillLocalPullDown(IMenuManager manager) {
		fillMenu(manager);
	}

	/**
	 * Same entries as fillMenu, plus the about action at the end.
	 */
	private void fillLocalToolBar(IToolBarManager manager) {
		manager.add(continuousRefreshAction);
		manager.add(refreshAction);
		manager.add(settingsAction);
		manager.add(new Separator());
		manager.add(this.addTraceAction);
		manager.add(this.delTraceAction);
		manager.add(this.delAllAction);
		manager.add(new Separator());
		manager.add(this.resetAction);
		manager.add(this.saveAction );
		manager.add(new Separator());
		manager.add(aboutAction);
	}
	
	private void fillMenu(IMenuManager manager) {
		manager.add(continuousRefreshAction);
		manager.add(refreshAction);
		manager.add(settingsAction);
		manager.add(new Separator());
		manager.add(this.addTraceAction);
		manager.add(this.delTraceAction);
		manager.add(this.delAllAction);
		manager.add(new Separator());
		manager.add(this.resetAction);
		manager.add(this.saveAction );
	}

	@Override
	public Composite getControl() {
		return sashForm;
	}
	
	@Override
	public int getDialogType() {
		return getType();
	}
	
	TableViewer getExpressionItemViewer() {
		return expressionItemViewer;
	}

	public SwvExpTraceManager getExpTraceManager() {
		return expTraceManager;
	}


	/**
	 * Reloads the globals and returns the plain names of the chosen ones, dropping the file part
	 * that the list shows. Returns null when the target has no IExecFileInfo adapter or the dialog
	 * is not closed with OK.
	 */
	private String[] getGlobalsFromUser(int maxSelection) throws DebugException {
		String names[] = null;
		IExecFileInfo executableFilesInfo = target.getDebugTarget().getAdapter(IExecFileInfo.class);
		if (executableFilesInfo != null) {
			fGlobals = executableFilesInfo.getGlobals();
			ListSelectionDialog dlg = createDialog(maxSelection);
			if (dlg.open() == ListSelectionDialog.OK) {
				List dlgResult = Arrays.asList(dlg.getResult());
				IGlobalVariableDescriptor select[] = (IGlobalVariableDescriptor[]) dlgResult.toArray(new IGlobalVariableDescriptor[dlgResult.size()]);
				names = new String[select.length];
				for (int i = 0; i < names.length; i++) {
					names[i] = select[i].getName();
				}
			}
		}
		return names;
	}
	
	@Override
	public String getIconName() {
		return "exptrace";
	}
	
	@Override
	public String[] getSaveExtensions() {
		return new String[]{"*.csv"};

	}

	private Shell getShell() {
		return getControl().getShell();
	}
	
	/**
	 * Takes the selection from the active editor of the first page that has one, even if it is not
	 * text. A page whose lookup throws is skipped and the next one is tried. Returns null unless
	 * the selection is a text selection.
	 */
	private String getTextSelection() {
		ISelection sel = null;
		IWorkbenchPage pages[] = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPages();
		for(int i=0;i<pages.length;i++){
			IWorkbenchPage page = pages[i];
			IEditorPart activeEditor = page.getActiveEditor();
			if(activeEditor==null)continue;
			try{
				ISelectionProvider selProvider = activeEditor.getEditorSite().getSelectionProvider();
				sel = selProvider.getSelection();
				break;
			}
			catch(Exception e){
				;
			}
		}
		if (sel instanceof ITextSelection) {
			return ((ITextSelection)sel).getText();
		}
		return null;
	}
	@Override
	public String getTitle() {
		return getPartName();
	}
	
	TableViewer getTraceDataViewer() {
		return traceDataViewer;
	}
	
	/**
	 * Counts ticked checkboxes, which calcViewerState keeps in line with isTracing for tracing
	 * rows.
	 */
	private int getTraceItemCount() {
		int rc = 0;
		TableItem[] tableItems = expressionItemViewer.getTable().getItems();
		for(int i=0;i<tableItems.length;i++){
			if(tableItems[i].getChecked())rc++;
		}
		return rc;
	}
	
	@Override
	protected int getType() {
		return SwvBaseConfigureDialog.TypeDatWatch;
	}

	public void helpRequested(HelpEvent e) {
		if (helpContextID != null) {
			IWorkbenchHelpSystem helpSystem = PlatformUI.getWorkbench().getHelpSystem();
			helpSystem.displayHelp(helpContextID);
		}
	}

	/**
	 * The help listener is added only when a help context id could be built.
	 */
	public void initHelp(Composite parent) {
		helpContextID = HelpContextHelper.buildHelpContextID("swvlocation");
		if (helpContextID != null) {
			parent.addHelpListener(this);
		}
	}

	@Override
	public void modelUpdated(Object model) throws SwvException {
		// A different object, by identity, becomes the new input. With a null argument both
		// this.model and the input become null and the second branch is skipped, which is how
		// traceConfigure empties the table.
		if (this.model==null || (this.model!=model)){
			this.model = model;
			traceDataViewer.setInput(this.model);
		}
		// Runs after the first branch for any non-null model, and also when the same object
		// arrives again. It then resets the input, refreshes the rows and updates every expression
		// item.
		if (this.model!=null && this.model.equals(model)){
			traceDataViewer.setInput(this.model);
			traceDataViewer.refresh();
			updateItemViewer();
		}
	}

	/**
	 * Either removes every item through the manager or only the expression items in the current
	 * selection, then refreshes the table and its check states.
	 */
	private void removeExpTrace(boolean all) {
		if(all)expTraceManager.deleteAllExpressionItems();
		else {
			ISelection sel = expressionItemViewer.getSelection();
			if (sel instanceof IStructuredSelection) {
				IStructuredSelection selection = (IStructuredSelection)sel;
				Iterator i = selection.iterator();
				while (i.hasNext()) {
					Object ti = i.next();
					if (ti instanceof SwvExpressionItem) {
						SwvExpressionItem item = (SwvExpressionItem)ti;
						expTraceManager.deleteExpressionItem(item);
					}
				}
			}
		}
		expressionItemViewer.refresh();
		calcViewerState();
	}

	private void reset() {
		try {
			// The data is cleared only if the post succeeds. A SwvException skips both steps
			// and is reported.
			SwvConfigureWatchTrace packet = new SwvConfigureWatchTrace((byte) 4);
			packet.post(target.getSwvManager());
			SwvExpTraceData.getDefault().reset();
		} catch (SwvException e) {
			Activator.getDefault().reportException(e);
		}
	}

	@Override
	public void setFocus() {
		;
	}

	/**
	 * An addTrace failure is reported by message and not thrown, while removeTrace is not guarded.
	 * The row is repainted at once on the display thread; from any other thread the repaint is
	 * posted there.
	 */
	void setTrace(SwvExpressionItem expItem, boolean enabled) {
		if (enabled) {
			try {
				expItem.addTrace();
			}
			catch (Exception e) {
				Activator.getDefault().reportError(e.getMessage());
			}
		}
		else {
			expItem.removeTrace();
		}
		if(Thread.currentThread().getId() == Display.getDefault().getThread().getId())expressionItemViewer.update(expItem, null);
		else{
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					expressionItemViewer.update(expItem, null);
				}
			});
		}
	}
	
	@Override
	public void setVisible(boolean visible) {
		;
	}
	/**
	 * On each tick the returned packet data goes to reportModelUpdated. An SwvException is only
	 * traced, so a failed poll skips that tick without a message.
	 */
	@Override
	public void timerEventOccured(boolean force, long time) {
		try {
			SwvRequestWatchpointTrace packet = new SwvRequestWatchpointTrace(SwvRequestWatchpointTrace.FnGetWindowElements, 0, 1048576);
			packet.post(target.getSwvManager());
			reportModelUpdated(packet.getData());

		} catch (SwvException e) {
			Activator.getDefault().trace(e);
		}
		
	}
	
	/**
	 * Everything runs later on the table's display thread, with each viewer checked for disposal
	 * first. The expression table gets the manager again, and the trace table's input becomes
	 * null.
	 */
	@Override
	protected void traceClear() {
		getExpressionItemViewer().getTable().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				if(getExpressionItemViewer().getControl().isDisposed()==false){
					if(getExpressionItemViewer().getContentProvider()!=null)getExpressionItemViewer().setInput(expTraceManager);
					getExpressionItemViewer().refresh();
				}
				if(traceDataViewer.getControl().isDisposed()==false){
					if(getTraceDataViewer().getContentProvider()!=null)getTraceDataViewer().setInput(null);
					getTraceDataViewer().refresh();
				}
				if(getExpressionItemViewer().getControl().isDisposed()==false)calcViewerState();
			}
		});
	}

	/**
	 * Acts only for this view's own type. It clears the trace data, either creates the manager and
	 * restores its saved state or re-enables the items traced before the last unconfigure, and
	 * empties the trace table. It then posts the watch trace setup, with the capture size taken
	 * from the exptracecapturesize preference, and the timestamp setup if the timestamps
	 * preference is set.
	 */
	@Override
	public boolean traceConfigure(int type, SwvProperties properties) throws SwvException {
		if (type == getType()) {
		
			SwvExpTraceData.getDefault().reset();
			if (expTraceManager == null) {
				expTraceManager = new SwvExpTraceManager(target);
				expTraceManager.restoreState(target,expressionItemViewer);
			}
			else {
				clearAllTraceUndo();
			}
			
			expressionItemViewer.setInput(expTraceManager);
			modelUpdated(null);
			calcViewerState();
			
			IPreferenceStore store = Activator.getDefault().getPreferenceStore();
			
			int size = store.getInt("exptracecapturesize");
		
			SwvConfigureWatchTrace packet2 = new SwvConfigureWatchTrace((byte) 1, size, SwvConfigureWatchTrace.ONE_SHOT, SwvConfigureWatchTrace.COLLECT_AFTER_TRIGGER, null);
			// An SwvException from this post or the timestamp post leaves the method before
			// configured is set, so enableActions and the return are skipped.
			packet2.post(target.getSwvManager());
			
			// then configuring TS packet
			boolean timeStamps = store.getBoolean("timestamps");
			if (timeStamps) {
				SwvConfigureTimeStamp packet3 = new SwvConfigureTimeStamp((byte) 1, 1, false);
				packet3.post(target.getSwvManager());
			}
			
			configured = true;
		}
		// For any other type, the actions follow the configured flag as it already stood, and that
		// flag is returned.
		enableActions(configured);
		if(previouslyTraced!=null && previouslyTraced.isEmpty()==false){
		}
		return configured;
	}
	
	@Override
	public boolean traceSave(String path) {
		int addressRadix = 0;
		// Writes the rows of the trace data table, not the expression list, to the given path.
		SwvSaveViewToFile stvf = new SwvSaveViewToFile(getTraceDataViewer());
		return stvf.dump(path, true,addressRadix);            
	}

	@Override
	public void traceStop() {
		// Continuous refresh is unticked and manual refresh enabled, so data can still be fetched
		// by hand after the trace stops.
		super.traceStop();
		continuousRefreshAction.setChecked(false);
		refreshAction.setEnabled(true);
	}
	
	@Override
	public void traceTerminate() {
		// The manager's state is saved to the current launch's project only if the trace was
		// configured. Dropping the manager afterwards makes the next traceConfigure create a new
		// one and restore that state.
		if(configured) {
			if(expTraceManager!=null)expTraceManager.saveState(target.getProject(target.getCurrentLaunch()));
		}	
		SwvExpTraceData.getDefault().reset();
		expTraceManager = null;
	}
	
	/**
	 * Saves the manager's state, switches off tracing while remembering which items were tracing,
	 * and posts a timestamp-off packet. Any SwvException from that post is ignored, so configured
	 * always ends up false and the actions disabled.
	 */
	@Override
	protected void traceUnconfigure() {
		if(configured) {
			if(expTraceManager!=null){
				expTraceManager.saveState(target.getProject(target.getCurrentLaunch()));
				clearAllTrace();
			}
			try {
				Activator.getDefault().trace("SwvExpTraceView:unconfiguring "); //$NON-NLS-1$
				SwvConfigureTimeStamp packet3 = new SwvConfigureTimeStamp((byte) 0, 0, false);
				packet3.post(target.getSwvManager());
			} catch (SwvException e) {
				;
			}
		}
		configured = false;
		enableActions(configured);
	}

	/**
	 * Called only from modelUpdated, and asks each expression item in the table to update itself.
	 */
	private void updateItemViewer() {
		TableItem[] tableItems = expressionItemViewer.getTable().getItems();
		for(int i=0;i<tableItems.length;i++){
			Object el = tableItems[i].getData();
			if(el instanceof SwvExpressionItem){
				SwvExpressionItem ei = (SwvExpressionItem) el;
				ei.update();
			}
			
		}
	}
}
