/* Stand-in for the maker's general utility plug-in (not available from any registry): the licence check.
 * No licence can be had here, so it always refuses. */
package com.fenvavio.utils.license;

import com.fenvavio.utils.license.types.AbstractLicense;
import com.fenvavio.utils.license.types.UNREGISTERED;

/**
 * Reports the licence in force by throwing its type.
 */
public class LicenseManager
{
	/**
	 * Reports the licence by throwing it. This stand-in always throws {@link UNREGISTERED}.
	 *
	 * @throws AbstractLicense always the unregistered licence
	 */
	public void getLicense() throws AbstractLicense
	{
		throw new UNREGISTERED();
	}
}
