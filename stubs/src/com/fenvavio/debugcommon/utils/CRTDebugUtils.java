/* Stand-in for the maker's com.fenvavio.debugcommon.utils.CRTDebugUtils (the maker's plug-ins are served by no registry): launch attributes and SWV link settings. */
package com.fenvavio.debugcommon.utils;

import com.fenvavio.dsfswv.stubs.launch.SwvLaunchDelegate;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.ILaunch;

/**
 * Debug helpers.
 */
public class CRTDebugUtils {

	private CRTDebugUtils() {
	}

	/**
	 * @return the absolute path of the launch's program (resolved against the project location
	 *         when relative), or null when none is set
	 */
	public static String getProgramName(ILaunch launch) {
		try {
			IPath path = SwvLaunchDelegate.getProgramPath(launch.getLaunchConfiguration(),
					SwvLaunchDelegate.getProject(launch.getLaunchConfiguration()));
			return path == null ? null : path.toOSString();
		} catch (CoreException e) {
			return null;
		}
	}

	/**
	 * @return the workspace project of the launch, or null when none is set
	 */
	public static IProject getProject(ILaunch launch) {
		try {
			return SwvLaunchDelegate.getProject(launch.getLaunchConfiguration());
		} catch (CoreException e) {
			return null;
		}
	}

	/**
	 * @return the SWV packet timeout in seconds (system property com.fenvavio.swv.timeout; 0,
	 *         the default, means the caller's default, less than 0 means forever)
	 */
	public static int getSwvPacketTimeout() {
		return Integer.getInteger("com.fenvavio.swv.timeout", 0); //$NON-NLS-1$
	}

	/**
	 * @return the stub server port (system property com.fenvavio.swv.stubport; 0, the default,
	 *         means unknown)
	 */
	public static int getStubServerPort() {
		return Integer.getInteger("com.fenvavio.swv.stubport", 0); //$NON-NLS-1$
	}
}
