/* Stand-in for CDT's org.eclipse.cdt.debug.core.model.IGlobalVariableDescriptor (CDT is not served by
 * any registry). */
package org.eclipse.cdt.debug.core.model;

import org.eclipse.core.runtime.IPath;

public interface IGlobalVariableDescriptor
{
	String getName();

	/**
	 * @return the file the variable belongs to, or null when not known
	 */
	IPath getPath();
}
