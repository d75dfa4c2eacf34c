/*
 * Project nature that ties the host-strings builder to a project. addTo and removeFrom edit the
 * project's nature list; saving that description makes the platform call configure or deconfigure
 * here, which add the builder to or remove it from the project's build spec. The platform supplies
 * the project through setProject before those calls.
 */
package com.fenvavio.dsfswv.builders.hoststrings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

public class SwvHostStringsNature implements IProjectNature
{
	public static final String NATURE_ID	= "com.fenvavio.dsfswv.builders.hoststrings.SwvHostStringsNature";
	private IProject	   project;

	public static void addTo(IProject project) throws CoreException
	{
		if (project.hasNature(NATURE_ID))
			return;

		IProjectDescription desc = project.getDescription();
		String[] ids = desc.getNatureIds();
		// Appends the id to a copy one slot longer, e.g. [a, b] becomes [a, b, hoststrings].
		String[] newIds = new String[ids.length + 1];
		System.arraycopy(ids, 0, newIds, 0, ids.length);
		newIds[ids.length] = NATURE_ID;
		desc.setNatureIds(newIds);
		project.setDescription(desc, null);
	}

	public static void removeFrom(IProject project) throws CoreException
	{
		if (!project.hasNature(NATURE_ID))
			return;

		IProjectDescription desc = project.getDescription();
		String[] ids = desc.getNatureIds();
		List<String> id_list = new ArrayList<>();
		id_list.addAll(Arrays.asList(ids));

		// Removes the first matching id only; the hasNature check above ensures one is present.
		id_list.remove(NATURE_ID);
		String[] newIds = id_list.toArray(new String[id_list.size()]);
		desc.setNatureIds(newIds);
		project.setDescription(desc, null);
	}

	// Configure project to add SwvHostStringsBuilder to the Builder Spec
	@Override
	public void configure() throws CoreException
	{
		IProjectDescription desc = project.getDescription();
		ICommand[] ibc = desc.getBuildSpec();
		// Returns early if the builder is already in the spec, so configuring again never adds it
		// twice.
		for (int i = 0; i < ibc.length; ++i)
		{
			if (ibc[i].getBuilderName().equals(SwvHostStringsBuilder.BUILDER_ID))
			{
				return;
			}
		}

		ICommand[] obc = new ICommand[ibc.length + 1];
		// Inserts the builder at index 0 ahead of the existing builders, e.g. [A, B] becomes
		// [hoststrings, A, B], so the header is regenerated before the other builders run in each
		// build.
		System.arraycopy(ibc, 0, obc, 1, ibc.length);
		ICommand command = desc.newCommand();
		command.setBuilderName(SwvHostStringsBuilder.BUILDER_ID);
		obc[0] = command;
		desc.setBuildSpec(obc);
		project.setDescription(desc, null);
	}

	// Deconfigure project to remove SwvHostStringsBuilder from the Builder Spec
	@Override
	public void deconfigure() throws CoreException
	{
		IProjectDescription description = getProject().getDescription();
		ICommand[] commands = description.getBuildSpec();
		for (int i = 0; i < commands.length; ++i)
		{
			if (commands[i].getBuilderName().equals(SwvHostStringsBuilder.BUILDER_ID))
			{
				// Drops entry i by copying around it, e.g. removing index 1 of [A, X, B] copies A
				// and then B into a two-slot array; only the first match is removed, and a spec
				// without the builder is left unchanged.
				ICommand[] newCommands = new ICommand[commands.length - 1];
				System.arraycopy(commands, 0, newCommands, 0, i);
				System.arraycopy(commands, i + 1, newCommands, i, commands.length - i - 1);
				description.setBuildSpec(newCommands);
				project.setDescription(description, null);
				return;
			}
		}
	}

	public IProject getProject()
	{
		return project;
	}

	public void setProject(IProject project)
	{
		this.project = project;
	}
}
