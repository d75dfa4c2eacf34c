/*
 * Wizard page that creates the host-strings XML file, prefilled with its expected name and with
 * contents copied from a template bundled with the plugin. Its validation adds two rules to the
 * base checks: the name must be exactly hoststrings.xml and the target folder must be a project
 * root, which is where the builder looks for the file.
 */
package com.fenvavio.dsfswv.builders.hoststrings;

import com.fenvavio.dsfswv.Activator;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;

public class SwvNewHostStringsFileWizardPage extends WizardNewFileCreationPage
{
	final static String PAGE_TITLE = Messages.getString("SwvHostStringsFileWizardPage.0");
	final static String PAGE_DESCRIPTION = Messages.getString("SwvHostStringsFileWizardPage.1");
	final static String ERROR_BAD_NAME = Messages.getString("SwvHostStringsFileWizardPage.2");
	final static String ERROR_BAD_PARENT = Messages.getString("SwvHostStringsFileWizardPage.3");

	public SwvNewHostStringsFileWizardPage(IStructuredSelection selection)
	{
		super("NewHostStringsFileWizardPage", selection);
		this.setTitle(PAGE_TITLE); //$NON-NLS-1$
		this.setDescription(PAGE_DESCRIPTION); //$NON-NLS-1$
		this.setFileName(SwvHostStringsBuilder.XML_FILENAME);
	}

	@Override
	protected InputStream getInitialContents()
	{
		InputStream inputStream;
		try
		{
			inputStream = Activator.getDefault().getBundle().getEntry("/templates/hoststrings/" + SwvHostStringsBuilder.XML_FILENAME).openStream();
		} catch (IOException e)
		{
			// If the template cannot be opened, null is returned and no template contents are
			// supplied.
			return null;
		}

		return inputStream;
	}

	@Override
	public void setVisible(boolean visible)
	{
		if (visible)
		{
			// Validating when the page is shown makes a bad name or folder report its error as
			// soon as the page appears.
			this.validatePage();
		}

		super.setVisible(visible);
	}

	@Override
	protected boolean validatePage()
	{
		if (!super.validatePage())
		{
			return false;
		}

		if (!this.getFileName().contentEquals(SwvHostStringsBuilder.XML_FILENAME))
		{
			this.setErrorMessage(ERROR_BAD_NAME);
			return false;
		}

		// A container path of one segment is a project itself, e.g. /proj passes but /proj/src
		// fails.
		if (this.getContainerFullPath().segmentCount() != 1)
		{
			this.setErrorMessage(ERROR_BAD_PARENT);
			return false;
		}

		return true;
	}
}
