package com.fenvavio.dsfswv.views.exptrace;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.fenvavio.dsfswv.views.exptrace.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	/**
	 * Return the named string from the resource bundle
	 * 
	 * @param key		name of string
	 * @return			string value
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key wrapped in '!' instead of throwing, e.g. "abc" shows as
			// "!abc!".
			return '!' + key + '!';
		}
	}
	
	/* prevent instantiation */
	private Messages() {
	}
}
