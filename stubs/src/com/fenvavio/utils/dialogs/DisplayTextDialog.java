/* Stand-in for the maker's general utility plug-in (not available from any registry): a dialog showing a
 * message and a block of text. */
package com.fenvavio.utils.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A dialog with a title, a message, a multi-line text and OK/Cancel buttons.
 */
public class DisplayTextDialog extends Dialog
{
	private final String title;
	private final String message;
	private final String text;
	private final int heightHint;
	private final boolean editable;

	/**
	 * @param parentShell the parent shell
	 * @param title the dialog title
	 * @param message the message above the text
	 * @param text the text to show
	 * @param heightHint the preferred height of the text in pixels
	 * @param editable whether the text can be edited
	 */
	public DisplayTextDialog(Shell parentShell, String title, String message, String text, int heightHint,
			boolean editable)
	{
		super(parentShell);
		this.title = title;
		this.message = message;
		this.text = text;
		this.heightHint = heightHint;
		this.editable = editable;
	}

	@Override
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		shell.setText(title != null ? title : ""); //$NON-NLS-1$
	}

	@Override
	protected boolean isResizable()
	{
		return true;
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite composite = (Composite) super.createDialogArea(parent);
		Label label = new Label(composite, SWT.WRAP);
		label.setText(message != null ? message : ""); //$NON-NLS-1$
		GridData labelData = new GridData(SWT.FILL, SWT.TOP, true, false);
		labelData.widthHint = convertWidthInCharsToPixels(60);
		label.setLayoutData(labelData);
		Text area = new Text(composite, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | (editable ? 0 : SWT.READ_ONLY));
		area.setText(text != null ? text : ""); //$NON-NLS-1$
		GridData textData = new GridData(SWT.FILL, SWT.FILL, true, true);
		textData.heightHint = heightHint;
		area.setLayoutData(textData);
		return composite;
	}
}
