/*
 * Looks up strings for the preferences package in one resource bundle, loaded when the class
 * initializes.
 */
package com.fenvavio.dsfswv.preferences;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
    private static final String BUNDLE_NAME = "com.fenvavio.dsfswv.preferences.messages";

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
        .getBundle(BUNDLE_NAME);

    public static String getString(String key)
    {
        try
        {
            return RESOURCE_BUNDLE.getString(key);
        }
        catch (MissingResourceException e)
        {
            // A key absent from the bundle returns wrapped text, e.g. "!SwvPrefPage.0!", instead
            // of throwing.
            return '!' + key + '!';
        }
    }

    private Messages()
    {
    }
}
