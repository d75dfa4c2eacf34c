/* Stand-in for CDT's org.eclipse.cdt.debug.core.model.ICDebugTarget (CDT is not served by any registry). */
package org.eclipse.cdt.debug.core.model;

import org.eclipse.debug.core.model.IDebugTarget;

public interface ICDebugTarget extends IDebugTarget, IExecFileInfo
{
}
