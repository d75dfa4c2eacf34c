/*
 * Plugin activator that keeps one static instance for the plugin's code and supplies its images
 * through the shared image registry. Images are registered by lower-case key when the registry is
 * first built, and any other key is declared on its first lookup. Stopping clears the instance and
 * disposes the color provider before the base class shuts down.
 */
package com.fenvavio.dsfswv;

import com.fenvavio.dsfswv.views.helpers.SwvColorProvider;
import com.fenvavio.utils.general.AbstractCommonActivator;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractCommonActivator
{
	public static final String	PLUGIN_ID	= "com.fenvavio.dsfswv";
	/**
	 * Set by the constructor and reset to null in stop, so getDefault returns null once the bundle
	 * has stopped.
	 */
	private static Activator	instance;

	public static Activator getDefault()
	{
		return instance;
	}

	public Activator()
	{
		instance = this;
	}

	public ImageDescriptor getImageDescriptor(String key)
	{
		// Keys are lower-cased, so "Pause" and "pause" resolve to the same registry entry.
		String imageName = key.toLowerCase();
		ImageDescriptor descriptor = getImageRegistry().getDescriptor(imageName);
		if (descriptor == null)
		{
			descriptor = declareImage(imageName);
		}
		return descriptor;
	}

	@Override
	protected void initializeImageRegistry(ImageRegistry reg)
	{
		declareImage("pause");
		declareImage("interrupt");
		declareImage("profile");
		declareImage("save");
		declareImage("stop");
		declareImage("trace");
		declareImage("crt64x64");
		declareImage("time_view");
		declareImage("event_view");
		declareImage("time_log_view");
		declareImage("zoom_in");
		declareImage("zoom_out");
		declareImage("trigger");
		declareImage("hoststrings");
		declareImage("info");
		declareImage("intgraph");
		declareImage("osgraph");
		declareImage("reset");
		declareImage("exptrace");
		declareImage("exptrace_add");
		declareImage("exptrace_del");

		declareImage("warning_co");

		// Puts the warning icon over the bottom-left corner of the hoststrings icon; both icons
		// are declared above, which is why warning_co is registered before this line.
		ImageDescriptor d = new DecorationOverlayIcon(reg.get("hoststrings"), getImageDescriptor("warning_co"), IDecoration.BOTTOM_LEFT);
		reg.put("hoststrings.warning", d);

	}

	public void post_start(BundleContext context)
	{
	}

	@Override
	public void stop(BundleContext context) throws Exception
	{
		instance = null;
		SwvColorProvider.dispose();
		super.stop(context);
	}
}
