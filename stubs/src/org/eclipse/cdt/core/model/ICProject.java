/* Stand-in for CDT's org.eclipse.cdt.core.model.ICProject (CDT is not served by any registry). */
package org.eclipse.cdt.core.model;

import org.eclipse.core.resources.IProject;

public interface ICProject
{
	IProject getProject();
}
