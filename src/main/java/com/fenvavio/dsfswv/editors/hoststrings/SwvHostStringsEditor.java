/*
 * Workbench editor that shows a host strings file as a two-column table of names and values and
 * lets the user add, delete and edit entries. init parses the file into a SwvHostStringsDocument
 * before createPartControl hands that document to the table viewer, whose content provider rereads
 * the DOM on every refresh. Each change alters the DOM directly and marks the editor dirty; doSave
 * writes the DOM back and clears the flag only when the write succeeds. The delete button's
 * enabled state follows the table selection.
 */
package com.fenvavio.dsfswv.editors.hoststrings;

import com.fenvavio.dsfswv.Activator;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPartConstants;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class SwvHostStringsEditor extends EditorPart {

	private SwvHostStringsDocument document;
	private boolean dirty = false;
	private TableViewer tableViewer;
	private Button deleteButton;

	@Override
	public void doSave(IProgressMonitor monitor) {

		if (!document.saveFile()) {
			// The edits were not written, so the editor stays dirty and the save counts as canceled.
			Activator.getDefault().reportError(Messages.getString("SwvHostStringsEditor.5")); //$NON-NLS-1$
			monitor.setCanceled(true);
			return;
		}
		setDirty(false);
		try {
			IFileEditorInput input = (IFileEditorInput) getEditorInput();
			// Refreshes only this file's resource so the workspace picks up content that was
			// written through java.io rather than through the resource API.
			input.getFile().refreshLocal(IResource.DEPTH_ZERO, monitor);
		} catch (CoreException e2) {
			e2.printStackTrace();
		}
	}

	/**
	 * Never offered, since isSaveAsAllowed returns false.
	 */
	@Override
	public void doSaveAs() {
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// Only workspace file inputs are accepted; parse failures become PartInitException, so the
		// editor does not open on a malformed file.
		if (input instanceof IFileEditorInput) {
			try {
				openFile((IFileEditorInput) input);
			} catch (SAXException e) {
				throw new PartInitException(e.getMessage());
			} catch (IOException e) {
				throw new PartInitException(e.getMessage());
			}
		} else {
			throw new PartInitException(Messages.getString("SwvHostStringsEditor.0")); //$NON-NLS-1$
		}
		setInput(input);
		setSite(site);
		setPartName(input.getName());
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean value) {
		boolean oldValue = isDirty();
		dirty = value;
		// Fires only on an actual change; e.g. false to true notifies, while true to true stays
		// silent.
		if (dirty == !oldValue) {
			firePropertyChange(IWorkbenchPartConstants.PROP_DIRTY);
		}
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public void createPartControl(Composite parent) {
		parent.setLayout(new GridLayout(2, false));
		parent.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		parent.setBackgroundMode(SWT.INHERIT_FORCE);

		Composite tableComposite = new Composite(parent, SWT.NONE);
		GridData gd_tableComposite = new GridData(GridData.FILL_BOTH);
		// Spanning two rows lets the Add and Delete buttons stack in the second column beside the
		// table.
		gd_tableComposite.verticalSpan = 2;
		tableComposite.setLayoutData(gd_tableComposite);

		SelectionListener selectionHandler = new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				deleteButton.setEnabled(!tableViewer.getSelection().isEmpty());
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		};

		tableViewer = new TableViewer(tableComposite, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		Table table = tableViewer.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.addSelectionListener(selectionHandler);

		TableColumnLayout tableColumnLayout = new TableColumnLayout();
		tableComposite.setLayout(tableColumnLayout);

		TableViewerColumn nameColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		TableViewerColumn valueColumn = new TableViewerColumn(tableViewer, SWT.NONE);

		nameColumn.getColumn().setText(Messages.getString("SwvHostStringsEditor.1")); //$NON-NLS-1$
		valueColumn.getColumn().setText(Messages.getString("SwvHostStringsEditor.2")); //$NON-NLS-1$

		// Only the value column gets editing support; a name changes only by deleting the entry
		// and adding it again.
		initCellEditor(valueColumn);

		tableColumnLayout.setColumnData(nameColumn.getColumn(), new ColumnWeightData(1));
		// Weights of 1 and 2 give the value column two thirds of the width.
		tableColumnLayout.setColumnData(valueColumn.getColumn(), new ColumnWeightData(2));

		tableViewer.setContentProvider(new SwvHostStringsEditorContentProvider());
		tableViewer.setLabelProvider(new SwvHostStringsEditorLabelProvider());
		// Setting the input makes the content provider call getHostStrings, which also records the
		// channelGroup that addString later appends to.
		tableViewer.setInput(document);

		final Listener addButtonHandler = new Listener() {
			@Override
			public void handleEvent(Event e) {
				addString();
			}
		};

		Button button = new Button(parent, SWT.PUSH);
		button.setText(Messages.getString("SwvHostStringsEditor.3")); //$NON-NLS-1$
		button.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING));
		button.addListener(SWT.Selection, addButtonHandler);

		final Listener deleteButtonHandler = new Listener() {
			@Override
			public void handleEvent(Event e) {
				IStructuredSelection selection = (IStructuredSelection) tableViewer.getSelection();
				deleteStrings(selection.toArray());
				// The removed rows leave no selection, so the button is disabled here directly.
				deleteButton.setEnabled(false);
				tableViewer.refresh();
				setDirty(true);
			}
		};

		deleteButton = new Button(parent, SWT.PUSH);
		deleteButton.setText(Messages.getString("SwvHostStringsEditor.4")); //$NON-NLS-1$
		deleteButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING));
		deleteButton.addListener(SWT.Selection, deleteButtonHandler);
		deleteButton.setEnabled(false);
	}

	@Override
	public void setFocus() {
		tableViewer.getControl().setFocus();
	}

	void openFile(IFileEditorInput input) throws SAXException, IOException {
		document = new SwvHostStringsDocument(new File(input.getFile().getLocationURI()));
	}

	void addString() {
		// The dialog gets the SWT table so its duplicate check sees the names currently shown.
		SwvHostStringsAddDialog dialog = new SwvHostStringsAddDialog(tableViewer.getTable());
		try {
			int ret = dialog.open();
			if (ret == Window.CANCEL) {
				return;
			}
		} catch (Exception e) {
			Activator.getDefault().trace(e);
		}
		// The new entry goes to the end of the first channelGroup; its index and packing are set
		// on save.
		document.addHostString(dialog.getHostStringName(), dialog.getHostStringValue());
		tableViewer.refresh();
		// Clearing the selection matches the delete button being disabled.
		tableViewer.setSelection(null);
		deleteButton.setEnabled(false);
		setDirty(true);
	}

	void deleteStrings(Object[] array) {
		for (int idx = 0; idx < array.length; ++idx) {
			// Each element is a DOM Node that the content provider returned, which
			// deleteHostString casts back.
			document.deleteHostString(array[idx]);
		}
	}

	private void initCellEditor(TableViewerColumn col) {
		col.setEditingSupport(new EditingSupport(col.getViewer()) {
			// One TextCellEditor is shared by every row of the column.
			TextCellEditor cellEditor = new TextCellEditor((Composite) getViewer().getControl());

			@Override
			protected boolean canEdit(Object element) {
				return true;
			}

			@Override
			protected CellEditor getCellEditor(Object element) {
				return cellEditor;
			}

			@Override
			protected Object getValue(Object element) {
				Node node = (Node) element;
				return node.getTextContent();
			}

			@Override
			protected void setValue(Object element, Object value) {
				Node node = (Node) element;
				// Writes straight into the DOM element's text; packing and index are recomputed
				// only at save.
				node.setTextContent((String) value);
				setDirty(true);

				// As there is no table "Model" to listen to our edits
				// Cause a UI refresh
				getViewer().update(element, null);
			}
		});
	}
}
