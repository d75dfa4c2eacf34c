/*
 * Looks up user-visible strings in a resource bundle that is loaded once, when the class is first
 * used.
 */
package com.fenvavio.dsfswv.views.exptrace.item;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.fenvavio.dsfswv.views.exptrace.item.messages";

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key never throws: key A.1 yields !A.1!.
            return '!' + key + '!';
        }
    }

    private Messages() {
    }
}
