/* Stand-in for the maker's general utility plug-in (not available from any registry): licence type thrown
 * by LicenseManager.getLicense() for an expired evaluation licence. */
package com.fenvavio.utils.license.types;

/**
 * Licence type: an expired evaluation licence.
 */
public class EVALUATION_Expired extends AbstractLicense
{
	private static final long serialVersionUID = 1L;
}
