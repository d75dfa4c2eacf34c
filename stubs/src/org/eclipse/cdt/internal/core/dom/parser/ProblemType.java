/* Stand-in for CDT's internal org.eclipse.cdt.internal.core.dom.parser.ProblemType (CDT is not served
 * by any registry): a type that could not be resolved. */
package org.eclipse.cdt.internal.core.dom.parser;

import org.eclipse.cdt.core.dom.ast.IType;

public class ProblemType implements IType
{
	private final String message;

	public ProblemType(String message)
	{
		this.message = message;
	}

	public String getMessage()
	{
		return message;
	}
}
