/*
 * Looks up user-visible text by key in a resource bundle loaded once, when the class initializes.
 */
package com.fenvavio.dsfswv.views.hoststrings;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
    private static final String BUNDLE_NAME = "com.fenvavio.dsfswv.views.hoststrings.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    public static String getString(String key)
    {
        try
        {
            return RESOURCE_BUNDLE.getString(key);
        }
        catch (MissingResourceException e)
        {
            // A missing key comes back marked instead of failing: key "x" yields "!x!".
            return '!' + key + '!';
        }
    }

    private Messages()
    {
    }
}
