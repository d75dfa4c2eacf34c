package com.fenvavio.dsfswv.controller;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.fenvavio.dsfswv.controller.messages";

	/**
	 * Loaded once at class initialization; a missing bundle makes the class fail to initialize.
	 * Missing keys are handled in getString.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	/**
	 * @param key
	 * @return message from message bundle, or '!'+key+'!' if the message doesn't exist
	 */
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
