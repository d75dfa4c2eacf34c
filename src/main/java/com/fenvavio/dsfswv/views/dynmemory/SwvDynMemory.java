/*
 * Eclipse view that lists target expressions in a two-column table with their latest values read
 * from the target. configure opens the configuration dialog; on OK, commonConfigure and then
 * traceConfigure create the shared SwvExpTraceManager and make it the table's input. Until then
 * the add and remove actions stay disabled. Expressions are typed in, prefilled from the active
 * editor's text selection, or picked from the executable's globals. Rows can be removed, re-read
 * and edited, and an edit writes the value back to the target. modelUpdated re-reads every row.
 * traceStop empties the manager, and traceTerminate drops it and disables the actions.
 */
package com.fenvavio.dsfswv.views.dynmemory;

import com.fenvavio.debugcommon.swv.SwvException;
import com.fenvavio.dsfswv.Activator;
import com.fenvavio.dsfswv.views.dialog.SwvAddExpressionDialog;
import com.fenvavio.dsfswv.views.dialog.SwvBaseConfigureDialog;
import com.fenvavio.dsfswv.views.dialog.SwvListSelectionDialog;
import com.fenvavio.dsfswv.views.exptrace.item.SwvExpTraceManager;
import com.fenvavio.dsfswv.views.exptrace.item.SwvExpressionItem;
import com.fenvavio.dsfswv.views.exptrace.model.SwvExpTraceDataItem;
import com.fenvavio.dsfswv.views.helpers.AbstractSwvViewPart;
import com.fenvavio.dsfswv.views.helpers.SwvCheckColumnLabelProvider;
import com.fenvavio.dsfswv.views.helpers.SwvColumnInfo;
import com.fenvavio.dsfswv.views.helpers.SwvExpressionEditingSupport;
import com.fenvavio.dsfswv.views.helpers.SwvProperties;
import com.fenvavio.utils.general.Reporter;
import com.fenvavio.utils.gui.GenericColumnSorter;
import com.fenvavio.utils.help.HelpContextHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.debug.core.model.IExecFileInfo;
import org.eclipse.cdt.debug.core.model.IGlobalVariableDescriptor;
import org.eclipse.cdt.debug.mi.core.cdi.MI2CDIException;
import org.eclipse.debug.core.DebugException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListSelectionDialog;

public class SwvDynMemory extends AbstractSwvViewPart implements HelpListener {
	/**
	 * Compile-time switch. It enables prefilling from the editor selection and the add and remove
	 * entries of the row context menu; "Add globals" is added to that menu regardless.
	 */
	private static final boolean SUPPORT_GLOBAL = true;

	/**
	 * Title to be shown for this tab.
	 */
	private static final String title = "Dynamic memory";

	/**
	 * Views icon for this tab.
	 */
	private static final String iconName = "dynmemory";

	/**
	 * Stays null until initHelp builds an ID; while it is null, helpRequested shows nothing.
	 */
	private String helpContextID = null;

	/**
	 * Column descriptions of the expression table: the expression and its
	 * latest value from the target.
	 */
	private static final SwvColumnInfo[] expressionListInfo = new SwvColumnInfo[] {
		new SwvColumnInfo(
				"Dynamic memory",
				SwvDynMemoryItemColumnProvider.COL_TYPE_EXPRESSION,
				40, true, "Dynamic memory"),
		new SwvColumnInfo(
				"Value",
				SwvDynMemoryItemColumnProvider.COL_TYPE_VALUE,
				40, true, "Latest value from target", true),
		};

	
	/**
	 * The sash form holding the expression table.
	 */
	private SashForm sashForm;
	/**
	 * Created in createEditPane. Every action and update works through this viewer, so none of
	 * them may run before createPartControl.
	 */
	private TableViewer expressionItemViewer;
	/**
	 * Null until traceConfigure creates it and null again after traceTerminate. It is reused
	 * across reconfigurations, so rows already added survive a new configure.
	 */
	private SwvExpTraceManager expTraceManager;

	/**
	 * Action for adding an expression.
	 */
	private Action addTraceAction;
	/**
	 * Action for deleting the selected expressions.
	 */
	private Action delTraceAction;
	/**
	 * Action for deleting all expressions.
	 */
	private Action delAllAction;

	/**
	 * Action for adding from globals.
	 */
	private Action globalsAction;
	
	/**
	 * Used as the selection dialog's message when no variable limit is given.
	 */
	private static final String EMPTY_STRING = new String();
	private Action refreshAction;
	private Action editAction;
	
	public SwvDynMemory() {
	}

	/**
	 * Opens the add-expression dialog and creates trace items from what the user enters. A
	 * cancelled dialog returns before any item is created.
	 */
	private void addExpression(String prompt, String traceExpression) {
		
		/*
		 * Get the highlighted expression
		 */
		if(SUPPORT_GLOBAL && (traceExpression == null)) {
			// Prefill only; this is null when no editor offers a text selection, and the dialog
			// then opens empty.
			traceExpression = getTextSelection();
		}

		/*
		 * Have the user parameterize the trace expression
		 */
		SwvAddExpressionDialog addExpressionDialog = new SwvAddExpressionDialog(
				this.getShell(), prompt, traceExpression, true);
		try {
			if(addExpressionDialog.open() == Window.CANCEL) {
				return;
			}
		} catch (Exception e) { Activator.getDefault().trace(e); }
		/*
		 * Create the expression trace item
		 */
		try {
			// The manager reads the expression from the dialog itself. An MI2CDIException is shown
			// to the user together with the expression and the debugger's detail text; any other
			// exception goes to the activator's reporter.
			expTraceManager.createExpressionItems(expressionItemViewer, addExpressionDialog);
		} catch(Exception ce) {
			if(ce instanceof MI2CDIException) {
				String t = getClass().getSimpleName();
				String m = String.format("Unable to create Datawatch trace on %s:\n\n%s", addExpressionDialog.getExpression(), ((MI2CDIException)ce).getDetailMessage());
				Reporter.reportError(t, m);
			}else {
				Activator.getDefault().reportException(ce);
			}
		}
		// Rebinds and refreshes the table even when creation failed, so the rows always match the
		// manager's current contents.
		expressionItemViewer.setInput(expTraceManager);
		expressionItemViewer.refresh();
	}

	/**
	 * Adds one expression per chosen global, and each one runs through addExpression with its own
	 * dialog. Choosing three globals therefore shows three add dialogs in turn.
	 */
	private void addGlobals(String prompt) {
		try {
			// unlimited tokens 
			String[] traceExpressionS = getGlobalsFromUser(-1);
			// Null means the target has no IExecFileInfo adapter or the user cancelled, and
			// nothing is added.
			if(traceExpressionS != null) {
				
				for(int x=0;x<traceExpressionS.length;x++) {
					addExpression(prompt, traceExpressionS[x]);
				}
			}

		} catch(DebugException de) {
			Reporter.reportException(getClass().getSimpleName(), de);
		}
	}


	/**
	 * Builds the context menu for the given table row.
	 * @param table
	 * @param rowItem
	 * @return
	 */
	private MenuManager buildContextMenu(Table table, TableItem rowItem) {
		// Row entries appear only when the click hit a row that holds an expression item. "Remove
		// all" needs at least two rows, so with one row only the single-row remove is offered.
		MenuManager m = new MenuManager();
		if(rowItem != null) {
			Object data = rowItem.getData();
			if(data instanceof SwvExpressionItem) {
				SwvExpressionItem expr = (SwvExpressionItem)data;
				
				// Reading from the target is offered only while the item is not tracing.
				if(!expr.isTracing()) {
					m.add(refreshAction);
				}
				m.add(editAction);
			}
		}
		
		m.add(globalsAction);
		if(SUPPORT_GLOBAL) {
			m.add(addTraceAction);
			if(rowItem != null) {
				m.add(delTraceAction);
			}
			if(table.getItemCount() > 1) {
				m.add(delAllAction);
			}
		}
		return m;
	}


	/**
	 * With doIt true, opens the dialog when canConfigure allows. On OK, configured becomes the
	 * result of both configure steps. With doIt false, an already configured view is unconfigured
	 * and marked unconfigured.
	 */
	@Override
	public boolean configure(boolean doIt) {
		if(doIt) {
			SwvProperties props = target.getSwvProperties();
			if(canConfigure()) {
	    		SwvConfigureDynMemoryDialog dialog = new SwvConfigureDynMemoryDialog(getShell(), props);
	    		if(dialog.open() == Window.OK) {
	    			try {
	    				// The && short-circuits, so traceConfigure is skipped when commonConfigure
	    				// fails. A thrown SwvException leaves configured as it was.
	    				configured = commonConfigure(getType(), props) && traceConfigure(getType(), props);
	    			} catch (SwvException e) {
	    				Activator.getDefault().reportException(e);
	    			}
	    		}
			}
			// Runs after cancel or failure too, so the action state always follows configured.
			enableActions(configured);
		}else if(configured) {
			target.commonUnconfigure(getType());
    		configured = false;
		}
		return configured;
	}

	@Override
	public void configureToolBar(IToolBarManager mgr) {
		fillLocalToolBar(mgr);
	}

	@Override
	public void createActions() {
		// Every action must exist before enableActions runs, because it dereferences them. The
		// refresh and edit actions are never enabled or disabled here; they are reached only
		// through the row context menu.
		super.createActions();
		
		addTraceAction = new Action() {
			@Override
			public void run() {
				addExpression(getText(), null);
			}
		};
		addTraceAction.setText("Add dynamic memory expression");
		addTraceAction.setToolTipText("Add dynamic memory");
		addTraceAction.setImageDescriptor(Activator.getDefault().getImageDescriptor("exptrace_add"));

		globalsAction = new Action() {
			@Override
			public void run() {
				addGlobals(getText());
			}
		};
		globalsAction.setText("Add globals");
		globalsAction.setToolTipText("Add from list of globals");
		globalsAction.setImageDescriptor(Activator.getDefault().getImageDescriptor("exptrace_addglob"));
		delTraceAction = new Action() {
			@Override
			public void run() {
				removeExpTrace(false);
			}
		};
		delTraceAction.setText("Remove dynamic memory");
		delTraceAction.setToolTipText("Remove current dynamic memory");
		delTraceAction.setImageDescriptor(Activator.getDefault().getImageDescriptor("exptrace_del"));
		delAllAction = new Action() {
			@Override
			public void run() {
				removeExpTrace(true);
			}
		};
		delAllAction.setText("Remove all");
		delAllAction.setToolTipText("remove all entries");
		delAllAction.setImageDescriptor(Activator.getDefault().getImageDescriptor("exptrace_delall"));
		
		refreshAction = new Action() {
			public void run() {
				refresh();
			}
		};
		refreshAction.setText("read from target");
		refreshAction.setToolTipText("Read from target memory");
		refreshAction.setImageDescriptor(Activator.getDefault().getImageDescriptor("refresh"));
		editAction = new Action() {
			public void run() {
				edit();
			}
		};
		editAction.setText("Edit value");
		editAction.setToolTipText("Edit value and write to target");
		editAction.setImageDescriptor(Activator.getDefault().getImageDescriptor("edit"));

		// All actions start disabled until a configure succeeds.
		enableActions(false);
	}

	/**
	 * Globals interaction components
	 */

	private IGlobalVariableDescriptor[] fGlobals;
	
	/**
	 * Creates a globals selection dialog.
	 * @param nofVars
	 * @return
	 */
	private SwvListSelectionDialog createDialog(int nofVars) {
		// A negative limit means no limit and no message. For example, 5 gives "Select a max of 5
		// variables". The limit itself is passed on to the dialog as well.
		String form = EMPTY_STRING;
		if(nofVars >= 0) {
			form = String.format("Select a max of %d variables", nofVars);
		}
		SwvListSelectionDialog dialog = new SwvListSelectionDialog(getShell(), fGlobals, new GlobalsContentProvider(), new GlobalsLabelProvider(), form, nofVars);
		dialog.setTitle("Add from globals"); //$NON-NLS-1$
		return dialog;
	}
	
	/**
	 * Shows a global as its scope and name. A path ending in "/src/main.c" with the name "count"
	 * is shown as 'main.c'::count; a descriptor without a path shows only the name.
	 */
	class GlobalsLabelProvider extends LabelProvider
	{
	    @Override
		public String getText( Object element )
	    {
	        String varName = null;
	        if ( element instanceof IGlobalVariableDescriptor )
	        {
	            String scope = "";
	            // Only the last path segment is kept; a path without '/' is used as it is.
	            if (((IGlobalVariableDescriptor)element).getPath() != null) {
	            	scope = ((IGlobalVariableDescriptor)element).getPath().toString();
	            	// keep only the last path segment
	            	int lastSlash = scope.lastIndexOf('/');
	            	if (lastSlash != -1) {
	            		scope = scope.substring(lastSlash + 1);
	            	}
	            }
	            String text = ((IGlobalVariableDescriptor)element).getName();
	            StringBuilder scopePrefix = new StringBuilder();
	            if (scope.length() > 0) {
	            	scopePrefix.append('\'');
	            	scopePrefix.append(scope);
	            	scopePrefix.append('\'');
	            	scopePrefix.append("::");
	            }
	            scopePrefix.append(text);
	            varName = scopePrefix.toString();
	        }
	        return varName;
	    }	    
	}

	/**
	 * Ignores the viewer input and always serves fGlobals, which getGlobalsFromUser fills just
	 * before the dialog is created.
	 */
	class GlobalsContentProvider implements IStructuredContentProvider
	{
	    @Override
		public void dispose(){
	    };
	    @Override
		public Object[] getElements( Object element ){
	        return getGlobals();
	    }
	    @Override
		public void inputChanged( Viewer viewer, Object oldInput, Object newInput ){
	    };
	}
	
	/**
	 * Returns the globals of the process.
	 * @return
	 */
	private IGlobalVariableDescriptor[] getGlobals(){
	    // The descriptors most recently read in getGlobalsFromUser, or null before the first read.
	    return fGlobals;
	}

	/**
	 * Gets list of globals. None defined if target does not support globals.
	 * @return - array of textual names
	 * @throws DebugException 
	 */

	private String[] getGlobalsFromUser(int maxTokens) throws DebugException {
		// Returns null when the target has no IExecFileInfo adapter or the dialog is cancelled.
		// Otherwise it returns the selected descriptors' bare names, without the scope prefix the
		// list shows, in the order the dialog returns them.
		String[] globals = null;
	
		// The adapter comes from the current debug target, so globals are re-read from the
		// executable on every call.
		IExecFileInfo exeInfo = this.target.getDebugTarget().getAdapter(IExecFileInfo.class );
		if( exeInfo != null )
		{
		    // Get global variables
			fGlobals = exeInfo.getGlobals();
	        //Select global variables
	        ListSelectionDialog dialog = createDialog(maxTokens);
	        if (dialog.open() == Window.OK)
	        {
	            List<?> results = Arrays.asList(dialog.getResult());
	            IGlobalVariableDescriptor[] selected = results.toArray( new IGlobalVariableDescriptor[results.size()] );
	            globals = new String[selected.length];
	            for (int x=0;x<globals.length;x++) {
	            	globals[x] = selected[x].getName();
	            }
	        }
		}
		return globals;
	}


	@Override
	public void createPartControl(Composite parent) {
		// The sash form holds a single pane. SWT requires the weights array to have one entry per
		// child, so setWeights gets exactly one entry and must come after createEditPane.
		parent.setLayout(new FillLayout());
		sashForm = new SashForm(parent, SWT.HORIZONTAL);
		sashForm.SASH_WIDTH = 2;

		createEditPane(sashForm);
		sashForm.setWeights(new int[] {100});
		// The superclass setup runs last, after the control that getControl returns exists.
		super.createPartControl(parent);
	}

	@Override
	public void debugContextChanged(Object source, Object context) {
		// not used
	}

	/**
	 * Edits only the first selected item, in a dialog prefilled with its formatted value. The
	 * dialog has no validator, so any text is passed to setValueInTarget. Double-click and the
	 * "Edit value" menu entry both come here.
	 */
	private void edit() {
		ISelection selection = expressionItemViewer.getSelection();
		if(selection != null) {
			if(!selection.isEmpty()) {
				if(selection instanceof IStructuredSelection) {
					IStructuredSelection iss = (IStructuredSelection)selection;
					Object element = iss.getFirstElement();
					if(element instanceof SwvExpressionItem) {
						SwvExpressionItem expr = (SwvExpressionItem)element;
						
						InputDialog dialog = new InputDialog(getShell(),
								String.format("Edit %s", expr.getExpression()),
								null,
								expr.getFormattedValue(),
								null);
						if(dialog.open() == Window.OK) {
							expr.setValueInTarget(dialog.getValue());
							// Repaints only this row, so the new value shows without refreshing
							// the whole table.
							expressionItemViewer.update(element, null);
						}
					}
				}
			}
		}
	}

	/**
	 * Covers the add and remove actions only; refresh and edit stay enabled at all times.
	 */
	@Override
	protected void enableActions(boolean enabled) {
		super.enableActions(enabled);
		globalsAction.setEnabled(enabled);
		addTraceAction.setEnabled(enabled);
		delTraceAction.setEnabled(enabled);
		delAllAction.setEnabled(enabled);
	}

	@Override
	public void fillContextMenu(IMenuManager mgr) {
		fillMenu(mgr);
	}

	@Override
	public void fillLocalPullDown(IMenuManager mgr) {
		fillMenu(mgr);
	}

	/**
	 * The continuous-refresh toggle comes from the superclass and is shown first on the toolbar.
	 */
	private void fillLocalToolBar(IToolBarManager toolBarManager) {
		toolBarManager.add(continuousRefreshAction);
		toolBarManager.add(new Separator());
		toolBarManager.add(addTraceAction);
		toolBarManager.add(globalsAction);
		toolBarManager.add(new Separator());
		toolBarManager.add(delTraceAction);
		toolBarManager.add(delAllAction);
	}

	private void fillMenu(IMenuManager mgr) {
		mgr.add(new Separator());
		mgr.add(addTraceAction);
		mgr.add(globalsAction);
		mgr.add(new Separator());
		mgr.add(delTraceAction);
		mgr.add(delAllAction);
	}

	@Override
	public Composite getControl() {
		return sashForm;
	}

	@Override
	public int getDialogType() {
		return this.getType();
	}

	/**
	 * Returns the expression manager.
	 * @return
	 */
	public SwvExpTraceManager getExpTraceManager() {
		return expTraceManager;
	}

	@Override
	public String getIconName() {
		return iconName;
	}

	/**
	 * getControl returns the sash form, so this works only after createPartControl.
	 */
	private Shell getShell() {
		return getControl().getShell();
	}

	/**
	 * Returns the selected text of the first active editor whose selection can be read, or null
	 * when there is no text selection.
	 */
	private String getTextSelection() {
		ISelection selection =  null;
		IWorkbenchPage[] pages = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPages();
		/* There is seemingly no robust way to know on which page the
		 * source is located or that it does have source.
		 * If an exception occurs, look on the next one.
	     */
		for(int x=0;x<pages.length;x++) {
		    // Pages without an active editor are skipped. An exception while reading the selection
		    // moves on to the next page, and the first successful read ends the search.
		    IEditorPart editor = pages[x].getActiveEditor();
		    if(editor != null) {
		    	try {
			        selection = editor.getEditorSite().getSelectionProvider().getSelection();
			        break;
		    	} catch(Exception e) {
		    	}
		    }
		}
	    // Other selection kinds, such as tree selections, give no prefill.
	    if (selection instanceof ITextSelection) {
	        return ((ITextSelection) selection).getText();
	    }
	    return null;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	protected int getType() {
		return SwvBaseConfigureDialog.TypeDynMemory;
	}

	@Override
	public void helpRequested(HelpEvent e) {
		if(helpContextID != null) {
			PlatformUI.getWorkbench().getHelpSystem().displayHelp(helpContextID);
		}
	}

	/**
	 * Initializes help for this view part.
	 * @param parent
	 */
	public void initHelp(Composite parent) {
		// The listener is registered only when an ID could be built, which matches the null check
		// in helpRequested.
		helpContextID = HelpContextHelper.buildHelpContextID("swvlocation");
		if(helpContextID != null) {
			parent.addHelpListener(this);
		}
	}

	/**
	 * The new model is ignored; every row re-reads its value from the target.
	 */
	@Override
	public void modelUpdated(Object newModel) throws SwvException {
		updateItemViewer();
	}


	private void refresh() {
		ISelection selection = expressionItemViewer.getSelection();
		if(selection != null) {
			if(!selection.isEmpty()) {
				if(selection instanceof IStructuredSelection) {
					IStructuredSelection iss = (IStructuredSelection)selection;
					// Like edit, this acts on the first selected element only.
					Object obj = iss.getFirstElement();
					if(obj instanceof SwvExpressionItem) {
						((SwvExpressionItem)obj).update();
					}
				}
			}
		}
	}


	/**
	 * Removes either everything in the manager or each selected expression item; other kinds of
	 * selected object are ignored.
	 */
	private void removeExpTrace(boolean deleteAll) {
		if(deleteAll) {
			expTraceManager.deleteAllExpressionItems();
		}else {
			ISelection selection = expressionItemViewer.getSelection();
			if(selection instanceof IStructuredSelection) {
				IStructuredSelection iss = (IStructuredSelection)selection;
				/*
				 * Convert to a list so can safely delete items
				 */
				Iterator<?> iterator = iss.iterator();
				// The selection is copied first so that items can be deleted without iterating
				// over a selection that the deletions could change.
				List<Object> tl = new ArrayList<Object>();
				while(iterator.hasNext()) {
					tl.add(iterator.next());
				}
				for(int x=0;x<tl.size();x++) {
					Object obj=tl.get(x);
					if(obj instanceof SwvExpressionItem) {
						SwvExpressionItem expItem=(SwvExpressionItem)obj;
						expTraceManager.deleteExpressionItem(expItem);
					}
				}
			}
		}
		// Runs in both branches so that removed rows disappear from the table.
		expressionItemViewer.refresh();
	}


	@Override
	public void setFocus() {
		// nothing
	}

	/**
	 * Sets up the columns of a table: header, tool tip, weight, label provider,
	 * editing support and sorter.
	 * @param viewer
	 * @param tableLayout
	 * @param tableInfo
	 * @param defaultColumnSort column type sorted initially, or -1 for none
	 */
	private void setupViewer(TableViewer viewer, TableColumnLayout tableLayout, SwvColumnInfo[] tableInfo, int defaultColumnSort) {
		/*
		 * Put tool-tips on the cells. Note this is not the same as a tool-tip on the
		 * column itself.
		 */
		ColumnViewerToolTipSupport.enableFor(viewer, ToolTip.NO_RECREATE);
		// For each column this sets the header, tool tip, movability and weight, and attaches the
		// label provider and editing support only where they are set. A sorter is added only for
		// column types that SwvExpTraceDataItem reports as sortable.
		for(int x=0;x<tableInfo.length;x++) {
			int ct = tableInfo[x].columnType;
			TableViewerColumn editColumn = new TableViewerColumn(viewer, SWT.NONE);
			TableColumn column = editColumn.getColumn();
			column.setText(tableInfo[x].header);
			column.setToolTipText(tableInfo[x].tip);
			column.setMoveable(true);

			// The second argument lets the user resize the column; the weights are relative, so
			// two columns of 40 each share the width equally.
			tableLayout.setColumnData(editColumn.getColumn(), new ColumnWeightData(tableInfo[x].weight, true));
			ColumnLabelProvider clp = tableInfo[x].labelProvider;
			if(clp != null) {
				editColumn.setLabelProvider(clp);
			}
			EditingSupport es = tableInfo[x].editingSupport;
			if(es != null) {
				editColumn.setEditingSupport(es);
			}
			if(SwvExpTraceDataItem.isSortable(ct)) {
				// Sorting is delegated to the item: data is compared against baseData for the
				// column type. A baseData that is not an SwvExpTraceDataItem compares as equal.
				GenericColumnSorter gcs = new GenericColumnSorter(viewer, editColumn, ct) {
					@Override
					protected int doCompare(Viewer viewer, Object baseData, Object data, int columnType) {
						int result = 0;
						/*
						 * Note the subtlety ... we are just delegating it.
						 */
						if(baseData instanceof SwvExpTraceDataItem) {
							SwvExpTraceDataItem baseItem = (SwvExpTraceDataItem)baseData;
							result = ((SwvExpTraceDataItem)data).compareTo(baseItem, columnType);
						}
						return result;
					}
				};
				// Only the column whose type equals defaultColumnSort gets an initial sort; -1
				// matches none of the column types used here.
				if(ct == defaultColumnSort) {
					gcs.setSorter(gcs, -1);
				}
			}
		}
		viewer.getTable().setLinesVisible(true);
		viewer.getTable().setHeaderVisible(true);
	}

	@Override
	public void setVisible(boolean visible) {
		// nothing
	}

	@Override
	public void timerEventOccured(boolean force, long time) {
		// Reports an update on every tick. force and time are ignored.
		reportModelUpdated(null);
	}

	/**
	 * Acts only for this view's own type: it creates the manager once, binds it and reads current
	 * values. Actions are then set from configured for any type passed in.
	 */
	@Override
	public boolean traceConfigure(int type, SwvProperties props) throws SwvException {
		if(type == getType()) {
			if(expTraceManager == null) {
				expTraceManager = new SwvExpTraceManager(target);
			}
			// The content provider is already set by createEditPane, which JFace requires before
			// setInput.
			expressionItemViewer.setInput(expTraceManager);			
			modelUpdated(null);
			configured = true;
		}
		/*
		 * Enabling NOT the same as configuring.
		 */
		enableActions(configured);
		return configured;
	}

	@Override
	protected void traceUnconfigure() {
		// nothing
	}

	@Override
	public boolean traceSave(String path) {
		return false;
	}

	/**
	 * Empties the manager but keeps it, so the view stays configured and its actions are
	 * unchanged.
	 */
	@Override
	public void traceStop() {
		super.traceStop();
		if(expTraceManager != null) {
			expTraceManager.deleteAllExpressionItems();
			expressionItemViewer.refresh();
		}
	}

	@Override
	public void traceTerminate() {
		expTraceManager = null;
		// The table may already be disposed when the view has been closed before the trace ends.
		if(!expressionItemViewer.getControl().isDisposed()) {
			// JFace asserts that a content provider exists on setInput, so the input is changed
			// only once one is set.
			if(expressionItemViewer.getContentProvider() != null) {
				expressionItemViewer.setInput(expTraceManager);
			}
			expressionItemViewer.refresh();
		}
		enableActions(false);
	}

	private void updateItemViewer() {
		// Works from the table's rows rather than the manager, so only items the table currently
		// shows are re-read.
		TableItem[] itemS = expressionItemViewer.getTable().getItems();
		for(int x=0;x<itemS.length;x++) {
			Object data = itemS[x].getData();
			if(data instanceof SwvExpressionItem) {
				SwvExpressionItem item = (SwvExpressionItem)data;
				item.update();
			}
		}
	}

	/**
	 * Creates the table viewer listing the dynamic memory expressions, with its
	 * columns, editing support, context menu and content provider.
	 * @param parent
	 */
	private void createEditPane(Composite parent) {

		/**
		 * Table composite
		 */
		Composite dataViewComposite = new Composite(parent, SWT.BORDER);
		dataViewComposite.setLayout(new FillLayout());
		dataViewComposite.setFont(parent.getFont());
		expressionItemViewer = new TableViewer(dataViewComposite, SWT.FULL_SELECTION|SWT.MULTI|SWT.H_SCROLL|SWT.V_SCROLL|SWT.BORDER);
		// This replaces the FillLayout set just above, so the column weights from setupViewer take
		// effect on the table that is this composite's only child.
		TableColumnLayout tableLayout = new TableColumnLayout();
		dataViewComposite.setLayout(tableLayout);

		/**
		  * Cell providers and editors: add these items to the table columns.
		  */
		for(int x=0;x<expressionListInfo.length;x++) {
			// The providers are stored in each column's info for setupViewer to attach. Only a
			// column of the enable-trace type would get a check-box provider, and the two columns
			// defined here are not of that type.
			int ct = expressionListInfo[x].columnType;
			/*
			 * The trace enable column gets a check box
			 */
			if(ct == SwvDynMemoryItemColumnProvider.COL_TYPE_ENABLE_TRACE) {
				// Editing support is added only to columns whose info marks them editable.
				expressionListInfo[x].labelProvider = new SwvCheckColumnLabelProvider(expressionItemViewer);
			} else {
				expressionListInfo[x].labelProvider = new SwvDynMemoryItemColumnProvider(ct);
			}
			if(expressionListInfo[x].editable) {
				expressionListInfo[x].editingSupport = new SwvExpressionEditingSupport(expressionItemViewer, ct);
			}
		}
		setupViewer(expressionItemViewer, tableLayout, expressionListInfo, -1);

		expressionItemViewer.getTable().addMouseListener(new MouseListener() {
			@Override
			public void mouseDoubleClick(MouseEvent arg0) {
				edit();
			}
			@Override
			public void mouseDown(MouseEvent arg0) {
				// nothing
			}
			@Override
			public void mouseUp(MouseEvent e) {
				// SWT numbers the right mouse button 3.
				if(e.button == 3) {
					Table table = (Table)e.widget;
					/*
					 * Row under the pointer, if any
					 */
					TableItem rowItem = table.getItem(new Point(e.x, e.y));
					// rowItem is null when the click missed every row, and then only the general
					// entries are built.
					MenuManager m = buildContextMenu(table, rowItem);
					Menu popupMenu = m.createContextMenu(table);
					// The menu and its manager are freed once the chosen entry has run.
					popupMenu.addListener(SWT.Hide, ev -> ev.display.asyncExec(m::dispose));
					popupMenu.setVisible(true);
				}
			}		
		});
		// Set last, but before configure binds the manager as input, because setInput requires it.
		expressionItemViewer.setContentProvider(new SwvDynMemoryItemContentProvider());

	}
}
