/* Stand-in for the maker's general utility plug-in (not available from any registry): the product
 * configuration, here only the name of the product's licence, shown in the licence messages. */
package com.fenvavio.utils.config;

import com.fenvavio.utils.license.types.UNREGISTERED;

/**
 * Product configuration values.
 */
public final class ProductConfiguration
{
	private ProductConfiguration()
	{
	}

	/**
	 * @return the name of the product's licence: the stand-in product has none, as the stand-in
	 *         LicenseManager reports
	 */
	public static String getLicenseName()
	{
		return UNREGISTERED.class.getSimpleName();
	}
}
