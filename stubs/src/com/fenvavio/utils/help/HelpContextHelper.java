/* Stand-in for the maker's general utility plug-in (not available from any registry): builds fully
 * qualified help context ids. */
package com.fenvavio.utils.help;

/**
 * Help context id helper.
 */
public final class HelpContextHelper
{
	private HelpContextHelper()
	{
	}

	/**
	 * @param id a short context id, e.g. "swvlocation"
	 * @return the fully qualified help context id
	 */
	public static String buildHelpContextID(String id)
	{
		return "com.fenvavio.utils." + id; //$NON-NLS-1$
	}
}
