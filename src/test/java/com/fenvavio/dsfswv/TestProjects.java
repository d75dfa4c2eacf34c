/*
 * Creates and opens workspace projects and writes UTF-8 text files into them for in-workbench
 * tests. create first turns auto-building off in the workspace description, then calls write for
 * each path/text pair.
 */
package com.fenvavio.dsfswv;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/**
 * Workspace projects for the in-workbench tests. Auto-build is turned off, so a build runs only
 * when a test asks for it.
 */
public final class TestProjects
{
	private TestProjects()
	{
	}

	/**
	 * @param files
	 *            pairs of project-relative path and text
	 */
	public static IProject create(String name, String... files) throws CoreException
	{
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceDescription description = workspace.getDescription();
		description.setAutoBuilding(false);
		workspace.setDescription(description);
		IProject project = workspace.getRoot().getProject(name);
		project.create(null);
		project.open(null);
		// Files are read in pairs, so an odd count runs past the end: three arguments write the
		// first pair and then fail on the third.
		for (int i = 0; i < files.length; i += 2)
		{
			write(project.getFile(files[i]), files[i + 1]);
		}
		return project;
	}

	public static void write(IFile file, String text) throws CoreException
	{
		// Only the immediate parent folder is created here, so a new path two folders deep needs
		// its outer folder to exist already.
		if (file.getParent() instanceof IFolder && !file.getParent().exists())
		{
			((IFolder) file.getParent()).create(true, true, null);
		}
		ByteArrayInputStream in = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
		// An existing file has its contents replaced and a new one is created. Force is true in
		// both cases, so a file out of sync with the disk does not stop the write.
		if (file.exists())
		{
			file.setContents(in, true, false, null);
		} else
		{
			file.create(in, true, null);
		}
	}
}
