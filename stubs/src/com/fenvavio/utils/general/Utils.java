/* Stand-in for the maker's general utility plug-in (not available from any registry): where the product is
 * installed and the executable file extension of the host. */
package com.fenvavio.utils.general;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;

/**
 * Static helpers about the installation.
 */
public final class Utils
{
	private Utils()
	{
	}

	/**
	 * Returns the installation folder: the system property <code>com.fenvavio.installHome</code> when it is
	 * set, otherwise the Eclipse install location.
	 *
	 * @return the installation folder, or <code>null</code> when neither is known
	 */
	public static IPath getInstallHome()
	{
		String home = System.getProperty("com.fenvavio.installHome"); //$NON-NLS-1$
		if (home != null) {
			return IPath.fromOSString(home);
		}
		Location location = Platform.isRunning() ? Platform.getInstallLocation() : null;
		if (location == null || location.getURL() == null) {
			return null;
		}
		return IPath.fromOSString(new File(location.getURL().getFile()).getAbsolutePath());
	}

	/**
	 * @return ".exe" on Windows, "" elsewhere
	 */
	public static String getExeExtension()
	{
		return System.getProperty("os.name", "").startsWith("Windows") ? ".exe" : ""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}
}
