/* Stand-in for the maker's general utility plug-in (not available from any registry): base of the licence
 * types, which LicenseManager.getLicense() reports by throwing. */
package com.fenvavio.utils.license.types;

/**
 * A licence type; its simple class name is the licence name.
 */
public abstract class AbstractLicense extends Exception
{
	private static final long serialVersionUID = 1L;
}
