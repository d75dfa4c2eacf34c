/* Stand-in for the maker's com.fenvavio.debugcommon.swv.SwvException (the maker's debugcommon plug-in is not to be
 * had): the checked exception of the SWV packet layer. */
package com.fenvavio.debugcommon.swv;

/**
 * Failure of an SWV request or of the SWV link.
 */
public class SwvException extends Exception
{
	private static final long serialVersionUID = 1L;

	public SwvException(String message)
	{
		super(message);
	}
}
