/*
 * Context-menu action that adds or removes the host-strings nature on selected projects.
 * selectionChanged records the selection and shows the action checked only when exactly one
 * project is selected and already has the nature. run then toggles the nature on each selected
 * element that is, or adapts to, a project.
 */
package com.fenvavio.dsfswv.builders.hoststrings;

import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class SwvHostStringsEnableAction implements IObjectActionDelegate
{

	private ISelection selection;

	@Override
	public void setActivePart(IAction action, IWorkbenchPart part)
	{
	}

	@Override
	public void run(IAction action)
	{
		if (selection instanceof IStructuredSelection)
		{
			for (Iterator<?> it = ((IStructuredSelection) selection).iterator(); it.hasNext();)
			{
				IProject project = null;
				Object o = it.next();

				if (o instanceof IProject)
				{
					project = (IProject) o;
				} else if (o instanceof IAdaptable)
				{
					project = ((IAdaptable) o).getAdapter(IProject.class);
				}

				if (project != null)
				{
					try
					{
						// Each project is toggled by its own current state, so in a mixed
						// multi-selection some projects gain the nature and others lose it; a
						// failure is printed and the loop moves on.
						if (hasHostStringsNature(project))
						{
							SwvHostStringsNature.removeFrom(project);
						} else
						{
							SwvHostStringsNature.addTo(project);
						}

					} catch (CoreException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}

	private IProject getProject(ISelection selection)
	{
		if (selection instanceof IStructuredSelection)
		{
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			// Empty and multi-element selections leave the action unchecked.
			if (structuredSelection.size() != 1)
			{
				return null;
			}

			for (Iterator<?> it = structuredSelection.iterator(); it.hasNext();)
			{
				Object o = it.next();
				if (o instanceof IProject)
				{
					return (IProject) o;
				} else if (o instanceof IAdaptable)
				{
					// The adapter may return null, which also leaves the action unchecked.
					return ((IAdaptable) o).getAdapter(IProject.class);
				}
			}
		}
		return null;
	}

	private boolean hasHostStringsNature(IProject project)
	{
		try
		{
			return project.hasNature(SwvHostStringsNature.NATURE_ID);
		} catch (CoreException e)
		{
			// A project whose natures cannot be read, such as a closed one, is treated as lacking
			// the nature.
			return false;
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection)
	{
		this.selection = selection;
		IProject project = getProject(selection);
		if (project == null)
		{
			action.setChecked(false);
		} else
		{
			action.setChecked(hasHostStringsNature(project));
		}
	}

}
