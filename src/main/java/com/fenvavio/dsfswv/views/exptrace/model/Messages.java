package com.fenvavio.dsfswv.views.exptrace.model;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.fenvavio.dsfswv.views.exptrace.model.messages"; //$NON-NLS-1$

	/**
	 * Loaded once when the class initializes; a missing bundle throws MissingResourceException
	 * then, and the class becomes unusable.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	/*
	 * Get the localized message for the given key,
	 * or the key wrapped in '!' if it is missing
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key shows in the UI as "!key!" instead of failing.
			return '!' + key + '!';
		}
	}

	private Messages() {
	}
}
