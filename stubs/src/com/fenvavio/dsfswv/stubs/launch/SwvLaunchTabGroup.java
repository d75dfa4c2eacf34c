/* Stand-in for the launch tab group of a DSF-GDB debug launch (CDT is not served by any registry): the project and program tab plus the common tab. */
package com.fenvavio.dsfswv.stubs.launch;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

/**
 * Tabs of the stand-in debug session.
 */
public class SwvLaunchTabGroup extends AbstractLaunchConfigurationTabGroup {

	@Override
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		setTabs(new ILaunchConfigurationTab[] { new SwvMainTab(), new CommonTab() });
	}
}
