/* Stand-in for the maker's general utility plug-in (not available from any registry): a file name gadget
 * with a Browse button. */
package com.fenvavio.utils.dialogs;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Text;

/**
 * A labelled file name field (a {@link Text}, the gadget's widget) with a button that opens a file dialog.
 */
public class GadgetBrowse extends GadgetData
{
	private final String[] filterExtensions;
	private final String filterPath;

	/**
	 * @param name the property name
	 * @param label the label text
	 * @param toolTip the tool tip
	 * @param filterExtensions the file dialog's filters, e.g. <code>{"*.xml", "*"}</code>
	 * @param filterPath the folder the file dialog starts in; empty or <code>null</code> for the current
	 *            file's folder
	 * @param value the file name
	 */
	public GadgetBrowse(String name, String label, String toolTip, String[] filterExtensions, String filterPath,
			String value)
	{
		super(name, SWT.BORDER, null, label, toolTip, value);
		this.filterExtensions = filterExtensions;
		this.filterPath = filterPath;
	}

	@Override
	void create(Composite parent)
	{
		super.create(parent);
		Composite row = createRow(parent);
		final Text text = new Text(row, style);
		widget = text;
		writeWidget();
		add(text, 1);
		Button button = new Button(row, SWT.PUSH);
		button.setText("Browse..."); //$NON-NLS-1$
		button.addListener(SWT.Selection, e -> {
			FileDialog dialog = new FileDialog(text.getShell(), SWT.OPEN);
			if (filterExtensions != null) {
				dialog.setFilterExtensions(filterExtensions);
			}
			File current = new File(text.getText());
			if (filterPath != null && !filterPath.isEmpty()) {
				dialog.setFilterPath(filterPath);
			} else if (current.getParent() != null) {
				dialog.setFilterPath(current.getParent());
			}
			dialog.setFileName(current.getName());
			String file = dialog.open();
			if (file != null) {
				text.setText(file);
			}
		});
		controls.add(button);
	}
}
