/* Stand-in for CDT's C project handle (CDT is not served by any registry): a workspace project seen as
 * a C project. */
package com.fenvavio.dsfswv.stubs.cdt;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IProject;

/**
 * Wraps a workspace project.
 */
public class CProject implements ICProject
{
	private final IProject project;

	public CProject(IProject project)
	{
		this.project = project;
	}

	@Override
	public IProject getProject()
	{
		return project;
	}
}
