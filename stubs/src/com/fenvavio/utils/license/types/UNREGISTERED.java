/* Stand-in for the maker's general utility plug-in (not available from any registry): licence type thrown
 * by LicenseManager.getLicense() for no licence. */
package com.fenvavio.utils.license.types;

/**
 * Licence type: no licence.
 */
public class UNREGISTERED extends AbstractLicense
{
	private static final long serialVersionUID = 1L;
}
