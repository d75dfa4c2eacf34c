/*
 * Looks up localized strings in the package's messages bundle; a missing key gives back the key
 * between exclamation marks, e.g. "Foo" yields "!Foo!".
 */
package com.fenvavio.dsfswv.builders.hoststrings;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
	private static final String		BUNDLE_NAME		= "com.fenvavio.dsfswv.builders.hoststrings.messages"; //$NON-NLS-1$
	private static final ResourceBundle RESOURCE_BUNDLE	= ResourceBundle.getBundle(BUNDLE_NAME);

	public static String getString(String key)
	{
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e)
		{
		}
		return '!' + key + '!';
	}

	private Messages()
	{
	}
}
