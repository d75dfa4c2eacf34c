/* Stand-in for CDT's org.eclipse.cdt.core.model.CoreModel (CDT is not served by any registry): the C
 * model knows every open workspace project as a C project. */
package org.eclipse.cdt.core.model;

import com.fenvavio.dsfswv.stubs.cdt.CProject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;

public class CoreModel
{
	private static final CoreModel DEFAULT = new CoreModel();

	private CoreModel()
	{
	}

	public static CoreModel getDefault()
	{
		return DEFAULT;
	}

	/**
	 * @return the model; its getCProject(name) is null unless an open workspace project has the name
	 */
	public ICModel getCModel()
	{
		return name -> {
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
			return project.isOpen() ? new CProject(project) : null;
		};
	}
}
