/*
 * Resolves display strings by key from a resource bundle that is loaded once, when the class
 * initializes.
 */
package com.fenvavio.dsfswv.views.profile.model;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.fenvavio.dsfswv.views.profile.model.messages"; //$NON-NLS-1$
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
		}
		// A key missing from the bundle comes back wrapped in exclamation marks instead of
		// throwing; for example, "x" gives "!x!".
		return new StringBuilder().append('!').append(key).append('!')
				.toString();
	}

	private Messages() {
	}
}
