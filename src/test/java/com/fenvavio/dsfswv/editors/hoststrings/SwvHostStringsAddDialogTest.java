/*
 * Opens the add dialog without blocking, over a table that already holds the name "tick", and
 * types candidate names into its text field. After each one it checks the error message and the OK
 * button. It then presses OK and reads back the name and the generated format string.
 */
package com.fenvavio.dsfswv.editors.hoststrings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenvavio.dsfswv.views.ViewsTestSetup;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

public class SwvHostStringsAddDialogTest
{
	/** In the add dialog a name must be a word not yet in the table; OK then returns it with the chosen 24-bit parameter. */
	@Test
	public void nameIsValidatedAndValueBuilt()
	{
		Shell shell = new Shell(Display.getDefault());
		try
		{
			Table table = new Table(shell, SWT.NONE);
			new TableItem(table, SWT.NONE).setText("tick");
			// An anonymous subclass, only to reach the protected getButton for OK.
			var dialog = new SwvHostStringsAddDialog(table) {
				Button ok()
				{
					return getButton(IDialogConstants.OK_ID);
				}
			};
			// Without this, open would block until the dialog closed and the test could not drive
			// it.
			dialog.setBlockOnOpen(false);
			dialog.open();
			// The name field is the second child of the composite that holds the dialog's combo.
			Control[] fields = ViewsTestSetup.find(dialog.getShell(), Combo.class).get(0).getParent().getChildren();
			Text name = (Text) fields[1];

			name.setText("two words");
			assertNotNull(dialog.getErrorMessage());
			assertFalse(dialog.ok().isEnabled());
			name.setText("tick");
			assertNotNull(dialog.getErrorMessage());
			assertFalse(dialog.ok().isEnabled());
			name.setText("tock");
			assertNull(dialog.getErrorMessage());
			assertTrue(dialog.ok().isEnabled());

			// Firing Selection on OK runs the dialog's OK handling; name and value are read after
			// it.
			dialog.ok().notifyListeners(SWT.Selection, new Event());
			assertEquals("tock", dialog.getHostStringName());
			// With the parameter left at its default, the value is the name followed by
			// "0x%[w]06x".
			assertEquals("tock 0x%[w]06x", dialog.getHostStringValue());
		} finally
		{
			shell.dispose();
		}
	}
}
