/*
 * Looks up localized UI text by key from a resource bundle loaded once at class initialization; a
 * missing key comes back wrapped in exclamation marks, e.g. "!SwvHostStringsEditor.9!".
 */
package com.fenvavio.dsfswv.editors.hoststrings;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.fenvavio.dsfswv.editors.hoststrings.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	private Messages() {
	}
}
