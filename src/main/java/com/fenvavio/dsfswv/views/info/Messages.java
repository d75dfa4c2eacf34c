/*
 * Looks up the info view's localized strings in a resource bundle that is loaded once, when the
 * class loads.
 */
package com.fenvavio.dsfswv.views.info;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.fenvavio.dsfswv.views.info.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back marked, so "SwvInfoViewer.0" yields "!SwvInfoViewer.0!"
			// instead of an exception.
			return '!' + key + '!';
		}
	}

	private Messages() {
	}
}
