/*
 * Checks the new-hoststrings-file wizard and the hoststrings editor inside the workbench. The
 * wizard test opens a non-blocking dialog and drives the first page's validation with a wrong name
 * and then a wrong folder. It then finishes the wizard and checks the created file, the nature and
 * the open editor. The editor test replaces the file on disk with a folder so that the save fails.
 * After each test all editors are closed without saving, and only then is the project deleted.
 */
package com.fenvavio.dsfswv.builders.hoststrings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvavio.dsfswv.InWorkbench;
import com.fenvavio.dsfswv.TestProjects;
import com.fenvavio.dsfswv.editors.hoststrings.SwvHostStringsEditor;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InWorkbench.class)
public class SwvNewHostStringsFileWizardTest
{
	private IProject project;

	@After
	public void deleteProject() throws Exception
	{
		// Passing false closes without saving, so the dirty editor left by
		// failedSaveKeepsEditorDirty is discarded rather than written.
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
		project.delete(true, true, null);
	}

	/** Only hoststrings.xml in a project root is accepted; finish creates it from the template, adds the nature and opens the editor. */
	@Test
	public void pageChecksAndFinish() throws Exception
	{
		// src/main.c is written so that the src folder exists for the bad-parent check below.
		project = TestProjects.create("hswizard", "src/main.c", "int main(void) { return 0; }\n");
		SwvNewHostStringsFileWizard wizard = new SwvNewHostStringsFileWizard();
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		// With blocking off, open returns at once so the page can be driven on this UI thread; the
		// finally block closes the dialog even when an assertion fails.
		dialog.setBlockOnOpen(false);
		dialog.open();
		try
		{
			SwvNewHostStringsFileWizardPage page = (SwvNewHostStringsFileWizardPage) wizard.getPages()[0];
			page.setFileName("other.xml");
			// validatePage is called straight after each setter and its error message read back:
			// the name is checked first, then the container.
			assertFalse(page.validatePage());
			assertEquals(SwvNewHostStringsFileWizardPage.ERROR_BAD_NAME, page.getErrorMessage());
			page.setFileName(SwvHostStringsBuilder.XML_FILENAME);
			page.setContainerFullPath(project.getFolder("src").getFullPath());
			assertFalse(page.validatePage());
			assertEquals(SwvNewHostStringsFileWizardPage.ERROR_BAD_PARENT, page.getErrorMessage());
			page.setContainerFullPath(project.getFullPath());
			assertTrue(page.validatePage());

			// performFinish is called on the wizard directly rather than through the dialog's
			// Finish button, so the dialog is still closed by the finally block.
			assertTrue(wizard.performFinish());
		} finally
		{
			dialog.close();
		}
		// These checks run after the dialog is closed: the file holds the template's channelGroup
		// element, the nature was added and the new file is the active editor's input.
		IFile file = project.getFile(SwvHostStringsBuilder.XML_FILENAME);
		assertTrue(Files.readString(file.getLocation().toFile().toPath()).contains("<channelGroup>"));
		assertTrue(project.hasNature(SwvHostStringsNature.NATURE_ID));
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		assertTrue(page.getActiveEditor() instanceof SwvHostStringsEditor);
		assertEquals(file.getName(), page.getActiveEditor().getEditorInput().getName());
	}

	/** In the editor, a save that cannot write the file is reported and leaves the editor dirty. */
	@Test
	public void failedSaveKeepsEditorDirty() throws Exception
	{
		project = TestProjects.create("hseditor", SwvHostStringsBuilder.XML_FILENAME, "<toHost><channelGroup>\n</channelGroup></toHost>\n");
		IFile file = project.getFile(SwvHostStringsBuilder.XML_FILENAME);
		SwvHostStringsEditor editor = (SwvHostStringsEditor) IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), file);
		// The editor is marked dirty by hand, so the save has work to do and isDirty can show it
		// stayed dirty.
		editor.setDirty(true);
		// a folder in the file's place cannot be opened for writing
		File onDisk = file.getLocation().toFile();
		// Replacing the file with a directory directly on disk bypasses the workspace, so the
		// resource still exists there while any write to that path fails.
		assertTrue(onDisk.delete() && onDisk.mkdir());
		NullProgressMonitor monitor = new NullProgressMonitor();
		editor.doSave(monitor);
		Display display = Display.getCurrent();
		boolean[] shown = new boolean[1];
		// The timer fires inside processEvents, after doSave has had its chance to open an error
		// dialog; it records and closes any shell whose data is an ErrorDialog.
		display.timerExec(300, () -> {
			for (Shell shell : display.getShells())
			{
				if (shell.getData() instanceof ErrorDialog)
				{
					shown[0] = true;
					shell.close();
				}
			}
		});
		// 600 ms covers the 300 ms timer; the folder is deleted before the checks, so it goes even
		// when one of them fails.
		InWorkbench.processEvents(600);
		onDisk.delete();
		assertTrue(shown[0]);
		assertTrue(editor.isDirty());
		// The test expects the failed save to cancel the monitor it was handed.
		assertTrue(monitor.isCanceled());
	}
}
