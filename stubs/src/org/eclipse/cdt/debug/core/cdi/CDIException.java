/* Stand-in for CDT's org.eclipse.cdt.debug.core.cdi.CDIException (CDT is not served by any registry):
 * a debugger exception with a detail message. */
package org.eclipse.cdt.debug.core.cdi;

public class CDIException extends Exception
{
	private static final long serialVersionUID = 1L;

	private final String details;

	public CDIException()
	{
		this(null, null);
	}

	public CDIException(String message)
	{
		this(message, null);
	}

	public CDIException(String message, String details)
	{
		super(message);
		this.details = details;
	}

	/**
	 * @return the detail message, or the message when there is no detail
	 */
	public String getDetailMessage()
	{
		return details != null ? details : getMessage();
	}
}
