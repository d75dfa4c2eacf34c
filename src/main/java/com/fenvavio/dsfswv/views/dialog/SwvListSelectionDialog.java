/*
 * A check-list selection dialog that adds an error line above the list, sorts the entries and
 * limits how many may be checked. On OK it asks the content provider for all elements again and
 * collects those checked in the viewer. When the count exceeds maxSelections it shows a formatted
 * error and stays open; otherwise the checked elements become the result.
 */
package com.fenvavio.dsfswv.views.dialog;

import com.fenvavio.utils.gui.SWTUtils;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ListSelectionDialog;

public class SwvListSelectionDialog extends ListSelectionDialog {
	protected Object inputElement;
	protected IStructuredContentProvider contentProvider;
	protected ILabelProvider labelProvider;
	protected Label errorMessage;
	/**
	 * Integer.MAX_VALUE, the four-argument default, means no practical limit, and a negative value
	 * turns the check off.
	 */
	protected int maxSelections;

	public SwvListSelectionDialog(Shell parentShell, Object input,
			IStructuredContentProvider contentProvider,
			ILabelProvider labelProvider, String message) {
		this(parentShell, input, contentProvider, labelProvider, message,
				Integer.MAX_VALUE);
	}

	public SwvListSelectionDialog(Shell parentShell, Object input,
			IStructuredContentProvider contentProvider,
			ILabelProvider labelProvider, String message, int maxSelections) {
		super(parentShell, input, contentProvider, labelProvider, message);
		this.inputElement = input;
		this.contentProvider = contentProvider;
		this.labelProvider = labelProvider;
		this.maxSelections = maxSelections;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite contents = SWTUtils.createStandardComposite(parent, 1);

		// The error label sits above the list and stays empty until setError fills it.
		errorMessage = new Label(contents, SWT.NONE);
		SWTUtils.setLayoutData(errorMessage, 1, GridData.FILL_HORIZONTAL);

		super.createDialogArea(contents);

		// sort the contents of the dialog
		getViewer().setSorter(new ViewerSorter());

		return contents;
	}
	

	@SuppressWarnings("unchecked")
	@Override
	protected void okPressed() {
		Object elements[] = contentProvider.getElements(inputElement);

		if (elements != null) {
			ArrayList result = new ArrayList();

			for (int i = 0; i < elements.length; ++i) {
				Object item = elements[i];

				if (getViewer().getChecked(item)) {
					result.add(item);
				}
			}

			// For example, with maxSelections 2 and three boxes checked, the message is formatted
			// with 2, the error is shown, and okPressed returns before the dialog closes.
			if (((maxSelections >= 0) && (result.size() > maxSelections))) {
				String message = Messages.getString("SwvListSelectionDialog.0"); //$NON-NLS-1$
				message = String.format(message, maxSelections);

				setError(message);
				return;
			}

			// When the content provider returns null, no result is set here and the dialog closes
			// through super.okPressed.
			setResult(result);
		}

		super.okPressed();
	}

	protected void setError(String message) {
		errorMessage.setText(message);
	}

}
