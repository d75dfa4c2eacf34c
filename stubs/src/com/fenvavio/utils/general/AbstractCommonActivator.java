/* Stand-in for the maker's general utility plug-in (not available from any registry): the common base of
 * the maker's UI plug-in activators (plug-in id, tracing, error reports, image declarations). */
package com.fenvavio.utils.general;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

/**
 * Base activator of a UI plug-in.
 */
public abstract class AbstractCommonActivator extends AbstractUIPlugin
{
	@Override
	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		post_start(context);
	}

	/**
	 * Hook called at the end of {@link #start(BundleContext)}; does nothing by default.
	 *
	 * @param context the bundle context
	 */
	protected void post_start(BundleContext context)
	{
	}

	/**
	 * @return the bundle's symbolic name
	 */
	public String getPluginID()
	{
		return getBundle().getSymbolicName();
	}

	/**
	 * @return whether Eclipse tracing is on for the debug option <code>&lt;pluginID&gt;/debug</code>
	 */
	public boolean isTracing()
	{
		return Platform.isRunning() && Boolean.parseBoolean(Platform.getDebugOption(getPluginID() + "/debug")); //$NON-NLS-1$
	}

	/**
	 * Prints a trace line when tracing is on.
	 */
	public void trace(String message)
	{
		if (isTracing()) {
			System.out.println(getPluginID() + ": " + message); //$NON-NLS-1$
		}
	}

	/**
	 * Prints an exception's stack trace when tracing is on.
	 */
	public void trace(Exception e)
	{
		if (isTracing()) {
			System.out.println(getPluginID() + ": " + e); //$NON-NLS-1$
			e.printStackTrace(System.out);
		}
	}

	/**
	 * Logs an error in the Eclipse log and shows it to the user.
	 */
	public void reportError(String message)
	{
		IStatus status = new Status(IStatus.ERROR, getPluginID(), message);
		getLog().log(status);
		Reporter.showError(getTitle(), status);
	}

	/**
	 * Logs an exception in the Eclipse log and shows it to the user.
	 */
	public void reportException(Exception e)
	{
		IStatus status = new Status(IStatus.ERROR, getPluginID(), String.valueOf(e.getMessage()), e);
		getLog().log(status);
		Reporter.showError(getTitle(), status);
	}

	/**
	 * Declares the image <code>icons/&lt;name&gt;.gif</code> of this bundle in the image registry under
	 * <code>name</code>, unless that key is registered already.
	 *
	 * @param name the image key and file base name
	 * @return the registered image descriptor
	 */
	public ImageDescriptor declareImage(String name)
	{
		ImageRegistry registry = getImageRegistry();
		ImageDescriptor descriptor = registry.getDescriptor(name);
		if (descriptor == null) {
			descriptor = imageDescriptorFromPlugin(getPluginID(), "icons/" + name + ".gif"); //$NON-NLS-1$ //$NON-NLS-2$
			if (descriptor == null) {
				descriptor = ImageDescriptor.getMissingImageDescriptor();
			}
			registry.put(name, descriptor);
		}
		return descriptor;
	}

	private String getTitle()
	{
		String name = getBundle().getHeaders().get(Constants.BUNDLE_NAME);
		return name != null ? name : getPluginID();
	}
}
