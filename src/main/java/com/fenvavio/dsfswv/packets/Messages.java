package com.fenvavio.dsfswv.packets;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
    private static final String BUNDLE_NAME = "com.fenvavio.dsfswv.packets.messages"; //$NON-NLS-1$

    /**
     * Loaded once when the class initialises; if the bundle is missing, class loading fails.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    /**
     * Retrieves a string from the resource bundle.
     * 
     * @param key the key of the string to retrieve.
     * @return the string
     */
    public static String getString(String key)
    {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key comes back as "!key!" instead of throwing, so the gap shows up in the
            // text.
            return '!' + key + '!';
        }
    }

    private Messages()
    {
        
    }
}
