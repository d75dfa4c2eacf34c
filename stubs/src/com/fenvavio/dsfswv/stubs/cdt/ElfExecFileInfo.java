/* Stand-in for the IExecFileInfo adapter of a CDT debug target (CDT is not served by any registry):
 * the executable and the global data objects of a real ELF file. */
package com.fenvavio.dsfswv.stubs.cdt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.IBinaryParser.IBinaryObject;
import org.eclipse.cdt.debug.core.model.IExecFileInfo;
import org.eclipse.cdt.debug.core.model.IGlobalVariableDescriptor;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;

/**
 * The executable of a debug target.
 */
public class ElfExecFileInfo implements IExecFileInfo
{
	private final IPath elfPath;

	public ElfExecFileInfo(IPath elfPath)
	{
		this.elfPath = elfPath;
	}

	@Override
	public IBinaryObject getExecFile()
	{
		return new ElfBinaryObject(elfPath);
	}

	/**
	 * @return one descriptor per global (or weak) STT_OBJECT symbol, in table order; the path is null
	 * since the symbol table does not tell a global's source file
	 */
	@Override
	public IGlobalVariableDescriptor[] getGlobals() throws DebugException
	{
		List<IGlobalVariableDescriptor> result = new ArrayList<>();
		try
		{
			for (ElfSymbolTable.Symbol s : ElfSymbolTable.read(elfPath.toOSString()))
			{
				if (s.object && s.global)
				{
					result.add(new IGlobalVariableDescriptor() {
						@Override
						public String getName()
						{
							return s.name;
						}

						@Override
						public IPath getPath()
						{
							return null;
						}
					});
				}
			}
		}
		catch (IOException e)
		{
			throw new DebugException(new Status(IStatus.ERROR, "com.fenvavio.dsfswv.stubs", e.getMessage(), e)); //$NON-NLS-1$
		}
		return result.toArray(new IGlobalVariableDescriptor[result.size()]);
	}
}
