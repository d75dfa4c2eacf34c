/*
 * Starts the plug-in's Activator once without an OSGi framework. It hands the Activator a
 * dynamic-proxy Bundle and BundleContext that answer only the calls named in the proxy's switch.
 * Preferences and dialog settings are served from in-memory objects. The whole start is guarded by
 * getDefault() being null and is synchronized, so repeated calls from several tests only return
 * the existing default.
 */
package com.fenvavio.dsfswv;

import com.fenvavio.dsfswv.preferences.PreferenceInitializer;

import java.lang.reflect.Proxy;
import java.util.Hashtable;

import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Test harness: the plug-in's own Activator started outside a running Eclipse, with its bundle
 * answered from the class path and preferences and dialog settings kept in memory.
 */
public class TestPlugin extends Activator
{
	private final PreferenceStore		store		= new PreferenceStore();
	private final DialogSettings		settings	= new DialogSettings("Workbench");

	public static synchronized Activator start() throws Exception
	{
		if (getDefault() == null)
		{
			// A one-slot array lets the Bundle proxy return the context, which can only be made
			// after the bundle because the context proxy in turn returns the bundle.
			BundleContext[] context = new BundleContext[1];
			Hashtable<String, String> headers = new Hashtable<String, String>();
			headers.put("Bundle-Version", "1.0.0");
			Bundle bundle = (Bundle) Proxy.newProxyInstance(TestPlugin.class.getClassLoader(), new Class[] { Bundle.class }, (p, m, a) -> {
				// Every method not listed answers null; one with a primitive return type outside
				// this list would fail when the proxy unboxes that null.
				switch (m.getName())
				{
				case "getSymbolicName":
					return PLUGIN_ID;
				case "getEntry":
					// Entries are class-path resources: a leading slash is dropped and one added
					// back, so "icons/x.png" and "/icons/x.png" both look up "/icons/x.png".
					return TestPlugin.class.getResource("/" + a[0].toString().replaceFirst("^/", ""));
				case "getHeaders":
					return headers;
				case "getState":
					return Bundle.ACTIVE;
				case "getBundleId":
					return 1L;
				case "getBundleContext":
					return context[0];
				default:
					return null;
				}
			});
			context[0] = (BundleContext) Proxy.newProxyInstance(TestPlugin.class.getClassLoader(), new Class[] { BundleContext.class },
					(p, m, a) -> "getBundle".equals(m.getName()) ? bundle : null);
			// The context slot is filled before start, so the activator's getBundle calls already
			// get the proxy bundle; defaults are initialised only after start has run.
			new TestPlugin().start(context[0]);
			new PreferenceInitializer().initializeDefaultPreferences();
		}
		return getDefault();
	}

	@Override
	public IPreferenceStore getPreferenceStore()
	{
		return store;
	}

	@Override
	public IDialogSettings getDialogSettings()
	{
		return settings;
	}
}
