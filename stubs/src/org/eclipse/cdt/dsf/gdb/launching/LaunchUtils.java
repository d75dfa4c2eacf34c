/* Stand-in for CDT's org.eclipse.cdt.dsf.gdb.launching.LaunchUtils (CDT is not served by any registry): checks the project and program of a launch configuration. */
package org.eclipse.cdt.dsf.gdb.launching;

import com.fenvavio.dsfswv.stubs.cdt.ElfBinaryObject;
import com.fenvavio.dsfswv.stubs.launch.SwvLaunchDelegate;

import org.eclipse.cdt.core.IBinaryParser.IBinaryObject;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * Launch configuration checks.
 */
public class LaunchUtils {

	private LaunchUtils() {
	}

	/**
	 * @return the C project named in the configuration
	 * @throws CoreException when no project is named or it is not an open project
	 */
	public static ICProject verifyCProject(ILaunchConfiguration config) throws CoreException {
		IProject project = SwvLaunchDelegate.getProject(config);
		if (project == null) {
			throw new CoreException(Status.error("No project is set in the launch configuration")); //$NON-NLS-1$
		}
		ICProject cproject = CoreModel.getDefault().getCModel().getCProject(project.getName());
		if (cproject == null) {
			throw new CoreException(Status.error("Project " + project.getName() + " is not an open project")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return cproject;
	}

	/**
	 * @return the program path, resolved against the project when relative
	 * @throws CoreException when no program is set or the file does not exist
	 */
	public static IPath verifyProgramPath(ILaunchConfiguration config, ICProject cproject) throws CoreException {
		IPath path = SwvLaunchDelegate.getProgramPath(config, cproject.getProject());
		if (path == null) {
			throw new CoreException(Status.error("No program is set in the launch configuration")); //$NON-NLS-1$
		}
		if (!path.toFile().exists()) {
			throw new CoreException(Status.error("Program file " + path.toOSString() + " does not exist")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return path;
	}

	/**
	 * @return the ELF binary at exePath
	 */
	public static IBinaryObject verifyBinary(ILaunchConfiguration config, IPath exePath) throws CoreException {
		return new ElfBinaryObject(exePath);
	}
}
