/* Stand-in for CDT's org.eclipse.cdt.core.dom.ast.DOMException (CDT is not served by any registry). */
package org.eclipse.cdt.core.dom.ast;

public class DOMException extends Exception
{
	private static final long serialVersionUID = 1L;

	private final IProblemBinding problem;

	public DOMException(IProblemBinding problem)
	{
		this.problem = problem;
	}

	public IProblemBinding getProblem()
	{
		return problem;
	}
}
