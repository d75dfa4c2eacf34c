/* Stand-in for CDT's org.eclipse.cdt.core.IBinaryParser (CDT is not served by any registry): the
 * binary object and its symbols, as far as the callers use them. */
package org.eclipse.cdt.core;

public interface IBinaryParser
{
	/**
	 * An executable or object file.
	 */
	interface IBinaryObject
	{
		/**
		 * @return the function and variable symbols of the file
		 */
		ISymbol[] getSymbols();
	}

	/**
	 * A symbol of a binary object.
	 */
	interface ISymbol
	{
		int FUNCTION = 0x01;
		int VARIABLE = 0x02;

		String getName();

		/**
		 * @return FUNCTION or VARIABLE
		 */
		int getType();
	}
}
