/* Stand-in for the maker's general utility plug-in (not available from any registry): the product
 * configuration, here only the name of the licence a trace needs. */
package com.fenvavio.utils.config;

import com.fenvavio.utils.license.types.FULL;

/**
 * Product configuration values.
 */
public final class ProductConfiguration
{
	private ProductConfiguration()
	{
	}

	/**
	 * @return the name of the licence that allows the licensed features (the full licence type's name)
	 */
	public static String getLicenseName()
	{
		return FULL.class.getSimpleName();
	}
}
