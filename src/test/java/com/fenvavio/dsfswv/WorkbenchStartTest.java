/*
 * Runs inside the child workbench through InWorkbench and checks the plug-in's UI contributions.
 * One test opens each view this plug-in declares in the org.eclipse.ui.views registry. For each
 * view it checks the class, checks that no error was logged while it opened, and checks that its
 * toolbar holds actions, then counts the views. The other test opens the preference page, gathers
 * its field editor controls through collect, and checks the defaults and one stored change.
 */
package com.fenvavio.dsfswv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvavio.dsfswv.preferences.ISwvConstants;
import com.fenvavio.dsfswv.preferences.SwvPrefPage;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InWorkbench.class)
public class WorkbenchStartTest
{
	@Test
	public void viewsOpenWithTheirToolbars() throws Exception
	{
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		int views = 0;
		// Only view elements contributed by this plug-in count; categories and other plug-ins'
		// views in the same extension point are skipped.
		for (IConfigurationElement view : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.views"))
		{
			if (!view.getName().equals("view") || !view.getContributor().getName().equals(Activator.PLUGIN_ID))
				continue;
			views++;
			// The error list is cleared before each view so a logged error is tied to the view
			// that caused it; processEvents lets the view's asynchronously posted work run before
			// the log is read.
			InWorkbench.loggedErrors().clear();
			IViewPart part = page.showView(view.getAttribute("id"));
			InWorkbench.processEvents(200);
			assertEquals(view.getAttribute("class"), part.getClass().getName());
			// The view id is the assertion message, so a failure names the view; an empty list
			// prints as "[]".
			assertEquals(view.getAttribute("id"), "[]", InWorkbench.loggedErrors().toString());
			// SWV Info's code builds an empty toolbar
			if (!part.getClass().getSimpleName().equals("SwvInfoViewer"))
			{
				// Only ActionContributionItem entries count, so a toolbar of separators or group
				// markers alone leaves actions at zero.
				int actions = 0;
				for (IContributionItem item : part.getViewSite().getActionBars().getToolBarManager().getItems())
					actions += item instanceof ActionContributionItem ? 1 : 0;
				assertTrue(view.getAttribute("id"), actions > 0);
			}
		}
		// Nine is the number of views this plug-in is expected to contribute; adding or removing a
		// view means changing it.
		assertEquals(9, views);
	}

	@Test
	public void preferencePageShowsDefaultsAndStoresChanges()
	{
		String id = "com.fenvavio.dsfswv.preferences.SwvPrefPage";
		// setBlockOnOpen(false) makes open return at once so the page can be inspected on this
		// same UI thread; the close in finally keeps a failed assertion from leaving the dialog
		// open.
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, id, new String[] { id }, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		try
		{
			SwvPrefPage page = (SwvPrefPage) dialog.getSelectedPage();
			List<Control> fields = new ArrayList<Control>();
			collect(page.getControl(), fields);
			List<String> shown = new ArrayList<String>();
			for (Control c : fields)
				shown.add(c instanceof Text ? ((Text) c).getText() : String.valueOf(((Button) c).getSelection()));
			// The expected list follows the page's control order: five text fields, then two check
			// boxes.
			assertEquals("[1000, 15000, 1024, 1024, 1024, true, true]", shown.toString());

			((Text) fields.get(0)).setText("2000");
			// performOk writes the edited first field to the store; the refresh rate is then set
			// back to its default so later tests see the default again.
			assertTrue(page.performOk());
			IPreferenceStore store = Activator.getDefault().getPreferenceStore();
			assertEquals(2000, store.getInt(ISwvConstants.P_REFRESH_RATE));
			store.setToDefault(ISwvConstants.P_REFRESH_RATE);
		}
		finally
		{
			dialog.close();
		}
	}

	/** The page's field editor controls in order: texts and check boxes. */
	private static void collect(Control control, List<Control> fields)
	{
		// The && binds before ||, so a Text always counts and a Button only with the SWT.CHECK
		// style; the walk is depth-first in child order.
		if (control instanceof Text || control instanceof Button && (control.getStyle() & SWT.CHECK) != 0)
			fields.add(control);
		if (control instanceof Composite)
		{
			for (Control child : ((Composite) control).getChildren())
				collect(child, fields);
		}
	}
}
