/* Stand-in for the main launch tab of a CDT debug launch (CDT is not served by any registry): the project name and the program path. */
package com.fenvavio.dsfswv.stubs.launch;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Edits the project and program attributes.
 */
public class SwvMainTab extends AbstractLaunchConfigurationTab {

	private Text fProjectText;
	private Text fProgramText;

	/**
	 * Builds only two plain text fields with no browse buttons, and with no isValid override it
	 * accepts any text, unlike the CDT main tab, which reports a missing project or program file.
	 */
	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		fProjectText = createField(composite, "Project:"); //$NON-NLS-1$
		fProgramText = createField(composite, "Program (ELF file, absolute or project-relative):"); //$NON-NLS-1$
		setControl(composite);
	}

	private Text createField(Composite composite, String label) {
		new Label(composite, SWT.NONE).setText(label);
		Text text = new Text(composite, SWT.BORDER);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		text.addModifyListener(e -> updateLaunchConfigurationDialog());
		return text;
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		configuration.setAttribute(SwvLaunchDelegate.ATTR_PROJECT_NAME, ""); //$NON-NLS-1$
		configuration.setAttribute(SwvLaunchDelegate.ATTR_PROGRAM_NAME, ""); //$NON-NLS-1$
	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		try {
			fProjectText.setText(configuration.getAttribute(SwvLaunchDelegate.ATTR_PROJECT_NAME, "")); //$NON-NLS-1$
			fProgramText.setText(configuration.getAttribute(SwvLaunchDelegate.ATTR_PROGRAM_NAME, "")); //$NON-NLS-1$
		} catch (CoreException e) {
			setErrorMessage(e.getMessage());
		}
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		configuration.setAttribute(SwvLaunchDelegate.ATTR_PROJECT_NAME, fProjectText.getText().trim());
		configuration.setAttribute(SwvLaunchDelegate.ATTR_PROGRAM_NAME, fProgramText.getText().trim());
	}

	@Override
	public String getName() {
		return "Main"; //$NON-NLS-1$
	}
}
