/*
 * Asks the user to pick one file from a list for a named function, in a title-area dialog. The
 * caller must call setData with the file names before open, because the list, title and message
 * are filled from them when the dialog area is built. Each selection change is saved into
 * selectedFile, and a default selection such as a double-click also closes the dialog with OK.
 * Help is offered only when a help context id can be built.
 */
package com.fenvavio.dsfswv.views.dialog;

import com.fenvavio.utils.help.HelpContextHelper;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.PlatformUI;

public class SwvQueryLocationDialog extends TitleAreaDialog implements HelpListener {

	private static final String MESSAGE = Messages.getString("SwvQueryLocationDialog.0"); //$NON-NLS-1$
	
	/*
	 * functionName is the name of the function for which the user is to select files.
	 */
	private String functionName;
	
	/*
	 * selectedFile is the user's choice from the list of files
	 */
	private String selectedFile;
	private String[] fileList;
	private String helpContextID = null;

	List list;

	public SwvQueryLocationDialog(Shell parentShell, String functionName) {
		super(parentShell);
		this.functionName = functionName;
	}

	/*
	*  (non-Javadoc)
	* @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	*/
	@Override
	protected Control createDialogArea(Composite parent) {
		// The list goes into its own three-column grid inside the title area dialog's composite.
		Composite composite = (Composite) super.createDialogArea(parent);

		// job composite
		int horizontalSpan = 3;

		Composite jobComposite = new Composite(composite, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.makeColumnsEqualWidth = true;
		layout.numColumns = horizontalSpan;
		layout.verticalSpacing = 10;

		jobComposite.setLayout(layout);
		jobComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		jobComposite.setFont(parent.getFont());

		// common selection listener
		SelectionAdapter selectionListener = new SelectionAdapter() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				saveChanges(e.widget);
				okPressed();
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				saveChanges(e.widget);
			}
		};
		// list of all the files
		list = new List(jobComposite, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		// setLayoutData returns its GridData so the size hints below can be added to the same
		// object.
		GridData data = setLayoutData(list, horizontalSpan);
		data.heightHint = 100;		
		data.widthHint = 350;
		list.setLayoutData(data);
		list.addSelectionListener(selectionListener);		
					
		initializeWidgets();
		// The help listener is attached to the outer composite.
		initHelp(composite);
		
		return jobComposite;
	}

	/**
	 * Returns null if nothing was chosen. The value is not cleared on Cancel, so callers should
	 * check the return code of open first.
	 */
	public String getSelectedFile() {
		return selectedFile;
	}

	/**
	 * Does nothing when no context id was built.
	 */
	public void helpRequested(HelpEvent e) {
		if (helpContextID != null) {
			PlatformUI.getWorkbench().getHelpSystem().displayHelp(helpContextID);
		}
	}

	public void initHelp(Composite control) {
		helpContextID = HelpContextHelper.buildHelpContextID("swvlocation"); //$NON-NLS-1$
		if (helpContextID != null) {
			control.addHelpListener(this);
			setHelpAvailable(true);
		}
	}

	/*
	 * initialize list of files widget
	 */
	private void initializeWidgets() {
		for (int i = 0; i < fileList.length; ++i) {
			list.add(fileList[i]);
		}
		setTitle(functionName);
		// MESSAGE is formatted with the function name and the number of files, for example with 3
		// files.
		setMessage(String.format(MESSAGE, functionName, fileList.length));

	}

	private void saveChanges(Widget widget) {
		// The list is created with SWT.SINGLE, so the selection holds at most one item. An empty
		// selection resets selectedFile to null.
		if (widget == list) {
			String item[] = list.getSelection();
			if ((item == null) || (item.length == 0)) {
				selectedFile = null;
			} else {
				selectedFile = item[0]; // we only allow the user to select a single item
			}
		}		
	}

	/*
	 * this is used prior to calling open()
	 */
	public void setData(String[] files) {
		fileList = files;
	}

	private GridData setLayoutData(Control control, int horizontalSpan) {
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = horizontalSpan;
		control.setLayoutData(data);
		return data;
	}
}
