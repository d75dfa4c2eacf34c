/* Stand-in for CDT's org.eclipse.cdt.core.dom.ast.IASTFileLocation (CDT is not served by any registry). */
package org.eclipse.cdt.core.dom.ast;

public interface IASTFileLocation
{
	/**
	 * @return the character offset of the node in its file
	 */
	int getNodeOffset();
}
