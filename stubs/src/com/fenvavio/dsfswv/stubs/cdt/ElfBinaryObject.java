/* Stand-in for the binary object of CDT's ELF binary parser (CDT is not served by any registry): the
 * function and variable symbols of a real ELF file. */
package com.fenvavio.dsfswv.stubs.cdt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.IBinaryParser.IBinaryObject;
import org.eclipse.cdt.core.IBinaryParser.ISymbol;
import org.eclipse.core.runtime.IPath;

/**
 * An ELF executable whose symbols are read from its .symtab.
 */
public class ElfBinaryObject implements IBinaryObject
{
	private final IPath elfPath;

	public ElfBinaryObject(IPath elfPath)
	{
		this.elfPath = elfPath;
	}

	/**
	 * @return one symbol per STT_FUNC (FUNCTION) and STT_OBJECT (VARIABLE) entry, global and local, in
	 * table order; empty when the file cannot be read
	 */
	@Override
	public ISymbol[] getSymbols()
	{
		List<ISymbol> result = new ArrayList<>();
		try
		{
			for (ElfSymbolTable.Symbol s : ElfSymbolTable.read(elfPath.toOSString()))
			{
				if (s.function || s.object)
				{
					int type = s.function ? ISymbol.FUNCTION : ISymbol.VARIABLE;
					result.add(new ISymbol() {
						@Override
						public String getName()
						{
							return s.name;
						}

						@Override
						public int getType()
						{
							return type;
						}
					});
				}
			}
		}
		catch (IOException e)
		{
			return new ISymbol[0];
		}
		return result.toArray(new ISymbol[result.size()]);
	}
}
