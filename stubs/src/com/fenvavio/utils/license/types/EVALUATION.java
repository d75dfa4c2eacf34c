/* Stand-in for the maker's general utility plug-in (not available from any registry): licence type thrown
 * by LicenseManager.getLicense() for a running evaluation licence. */
package com.fenvavio.utils.license.types;

/**
 * Licence type: a running evaluation licence.
 */
public class EVALUATION extends AbstractLicense
{
	private static final long serialVersionUID = 1L;
}
