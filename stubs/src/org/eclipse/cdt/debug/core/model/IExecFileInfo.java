/* Stand-in for CDT's org.eclipse.cdt.debug.core.model.IExecFileInfo (CDT is not served by any
 * registry): the executable of a debug target and its global variables. */
package org.eclipse.cdt.debug.core.model;

import org.eclipse.cdt.core.IBinaryParser.IBinaryObject;
import org.eclipse.debug.core.DebugException;

public interface IExecFileInfo
{
	IBinaryObject getExecFile();

	IGlobalVariableDescriptor[] getGlobals() throws DebugException;
}
