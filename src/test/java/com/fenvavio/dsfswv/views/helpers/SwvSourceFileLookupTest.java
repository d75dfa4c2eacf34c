/*
 * Checks that SwvSourceFileLookup opens the file that defines a name, selects the name in the
 * editor, and returns the file's workspace path. A name with two definitions opens a
 * SwvQueryLocationDialog. The test answers it from an asyncExec runnable, which runs while
 * openInEditor waits on the dialog. The two projects and the lookup are built once for the class,
 * and editors are closed after each test so that activeEditor sees only what the current test
 * opened.
 */
package com.fenvavio.dsfswv.views.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fenvavio.dsfswv.InWorkbench;
import com.fenvavio.dsfswv.TestProjects;
import com.fenvavio.dsfswv.views.ViewsTestSetup;
import com.fenvavio.dsfswv.views.dialog.SwvQueryLocationDialog;

import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InWorkbench.class)
public class SwvSourceFileLookupTest
{
	/**
	 * The source of a.c is kept in one constant, so the expected selection offset can be taken
	 * from it.
	 */
	private static final String A_C = "static int helper(void) { return 1; }\nint main(void) { return helper(); }\n";

	private static IProject project;
	private static IProject other;
	private static SwvSourceFileLookup lookup;

	@BeforeClass
	public static void createProjects() throws Exception
	{
		// src/b.c defines its own static helper, which gives helper two definitions in this
		// project.
		project = TestProjects.create("swvsource", "a.c", A_C, "src/b.c", "static int helper(void) { return 2; }\n");
		other = TestProjects.create("swvsource2", "c.c", "void elsewhere(void) { }\n");
		// The lookup gets the workbench shell, which it can use as the parent of its choice
		// dialog.
		lookup = new SwvSourceFileLookup(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
	}

	@After
	public void closeEditors()
	{
		page().closeAllEditors(false);
	}

	@AfterClass
	public static void deleteProjects() throws Exception
	{
		project.delete(true, true, null);
		other.delete(true, true, null);
	}

	/** One definition opens its file selected at the name, also from another project; an unknown name opens nothing. */
	@Test
	public void nameOpensAtItsDefinition() throws Exception
	{
		assertEquals("/swvsource/a.c", lookup.openInEditor(project, "main"));
		assertEquals("a.c", activeEditor().getEditorInput().getName());
		ITextSelection selection = (ITextSelection) activeEditor().getSite().getSelectionProvider().getSelection();
		// The selection starts where main first occurs in the source and is 4 characters long, the
		// length of main.
		assertEquals(A_C.indexOf("main"), selection.getOffset());
		assertEquals(4, selection.getLength());

		// The name is looked up from swvsource but is found in swvsource2.
		assertEquals("/swvsource2/c.c", lookup.openInEditor(project, "elsewhere"));
		assertEquals("c.c", activeEditor().getEditorInput().getName());
		assertNull(lookup.openInEditor(project, "nowhere"));
	}

	/** A name defined in two files asks which one in SwvQueryLocationDialog and opens the chosen file. */
	@Test
	public void twoDefinitionsAskForTheFile()
	{
		// This one-element array lets the runnable hand the offered list back to the test thread.
		String[] offered = new String[1];
		Display display = Display.getCurrent();
		// The runnable polls every 100 ms until a shell whose data is the dialog appears, because
		// JFace stores a window in its shell's data.
		display.asyncExec(new Runnable() {
			@Override
			public void run()
			{
				for (Shell shell : display.getShells())
				{
					if (shell.getData() instanceof SwvQueryLocationDialog)
					{
						List list = ViewsTestSetup.find(shell, List.class).get(0);
						offered[0] = Arrays.toString(list.getItems());
						list.select(list.indexOf("/swvsource/src/b.c"));
						// DefaultSelection acts like a double-click on the chosen entry, so the
						// dialog takes b.c without an OK button being pressed.
						list.notifyListeners(SWT.DefaultSelection, new Event());
						return;
					}
				}
				display.timerExec(100, this);
			}
		});
		assertEquals("/swvsource/src/b.c", lookup.openInEditor(project, "helper"));
		assertEquals("[/swvsource/a.c, /swvsource/src/b.c]", offered[0]);
		assertEquals("b.c", activeEditor().getEditorInput().getName());
	}

	private static IWorkbenchPage page()
	{
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/** The active editor once the editor opened by the lookup (asyncExec) is up. */
	private static IEditorPart activeEditor()
	{
		// Events are processed for up to 2000 ms first, because the lookup opens its editor
		// asynchronously.
		InWorkbench.processEvents(2000);
		return page().getActiveEditor();
	}
}
