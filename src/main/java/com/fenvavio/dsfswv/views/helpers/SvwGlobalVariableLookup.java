/*
 * Resolves a name to one global variable in the CDT index of a project's C project, with its
 * dependencies. getVariable reads every index binding of that name while holding the index read
 * lock, and keeps each one that is an IVariable and passes isGlobal. It returns a binding only
 * when exactly one matches.
 */
package com.fenvavio.dsfswv.views.helpers;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.dom.ast.DOMException;
import org.eclipse.cdt.core.dom.ast.EScopeKind;
import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.cdt.core.dom.ast.IVariable;
import org.eclipse.cdt.core.index.IIndex;
import org.eclipse.cdt.core.index.IIndexBinding;
import org.eclipse.cdt.core.index.IIndexManager;
import org.eclipse.cdt.core.index.IndexFilter;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

public class SvwGlobalVariableLookup
{
	private String name;

	IProject project;

	public SvwGlobalVariableLookup(String name, IProject project)
	{
		this.name = name;
		this.project = project;
	}

	/**
	 * Returns null for a null project, for zero or several matches, and after a CoreException;
	 * those errors and a DOMException are printed, not thrown.
	 */
	public IVariable getVariable()
	{
		if (project == null)
		{
			return null;
		}

		ICProject cproject = CoreModel.getDefault().getCModel().getCProject(project.getName());
		IIndexManager im = CCorePlugin.getIndexManager();
		IIndex index;
		IVariable var = null;
		List<IVariable> list = new ArrayList<IVariable>(1);

		try
		{
			// ADD_DEPENDENCIES makes the lookup also search the indexes of projects this one
			// depends on.
			index = im.getIndex(cproject, IIndexManager.ADD_DEPENDENCIES);
			boolean locked = false;
			try
			{
				index.acquireReadLock();
				locked = true;
				IIndexBinding[] bindings = index.findBindings(name.toCharArray(), IndexFilter.ALL,
						new NullProgressMonitor());
				for (int i = 0; i < bindings.length; i++)
				{
					if (bindings[i] instanceof IVariable)
					{
						if (isGlobal(bindings[i]))
						{
							list.add((IVariable) bindings[i]);
						}
					}
				}
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
				// Restores the thread's interrupt flag after a wait on the lock is interrupted, so
				// callers can still see it.
				Thread.currentThread().interrupt();
			}
			catch (DOMException e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (locked)
				{
					// The read lock is released in finally, so no path leaves the index locked; a
					// lock that was never acquired is not released.
					index.releaseReadLock();
				}
			}
		}
		catch (CoreException e)
		{
			e.printStackTrace();
		}

		// only return a symbol we are 100% sure
		if (list.size() == 1)
		{
			var = list.get(0);
		}
		return var;
	}

	/**
	 * A binding with no scope is treated as global, as is one whose scope kind is eGlobal.
	 */
	private boolean isGlobal(IBinding binding) throws DOMException
	{
		// Something identifier at global scope, or namespace declaration at
		// global scope
		if (binding.getScope() == null)
		{
			// Case 1
			return true;
		}
		else if (binding.getScope().getKind() == EScopeKind.eGlobal)
		{
			// Case 2
			return true;
		}
		return false;
	}

}
