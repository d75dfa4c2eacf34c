/*
 * New-file wizard that creates hoststrings.xml through its single page, turns on the host-strings
 * nature for the file's project so the builder starts generating the header, and opens the file in
 * an editor. init must run before addPages, because the page is built from the selection stored
 * there.
 */
package com.fenvavio.dsfswv.builders.hoststrings;

import com.fenvavio.dsfswv.Activator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;

public class SwvNewHostStringsFileWizard extends Wizard implements INewWizard
{

	IProject						project;
	private IStructuredSelection	selection;
	private IWorkbench				workbench;

	private SwvNewHostStringsFileWizardPage		newFileWizardPage;

	public SwvNewHostStringsFileWizard()
	{
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection)
	{
		this.workbench = workbench;
		this.selection = selection;
	}

	@Override
	public void addPages()
	{
		newFileWizardPage = new SwvNewHostStringsFileWizardPage(selection);
		addPage(newFileWizardPage);
	}

	@Override
	public boolean performFinish()
	{
		IFile newFile = newFileWizardPage.createNewFile();
		if (newFile == null)
		{
			// Returning false keeps the wizard open.
			return false; // null means we cannot create the file
		}

		try
		{
			SwvHostStringsNature.addTo(newFile.getProject());
		} catch (CoreException e1)
		{
			// The file already exists at this point; only the nature change failed, and that
			// failure is reported.
			Activator.getDefault().reportException(e1);
			return false;
		}

		// Open editor on new file.
		try
		{
			IWorkbenchPage dwp = workbench.getActiveWorkbenchWindow().getActivePage();
			IDE.openEditor(dwp, newFile);
		} catch (PartInitException e)
		{
			// An editor failure returns false even though the file and the nature are already in
			// place.
			return false;
		}

		return true;
	}
}
