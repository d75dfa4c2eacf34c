/* Stand-in for CDT's IIndex (CDT is not served by any registry): the functions and global variables
 * the plain source scan found in one or more projects. */
package com.fenvavio.dsfswv.stubs.cdt;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.cdt.core.index.IIndex;
import org.eclipse.cdt.core.index.IIndexBinding;
import org.eclipse.cdt.core.index.IIndexName;
import org.eclipse.cdt.core.index.IndexFilter;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The scans are not changed once made, so the read lock has nothing to guard.
 */
final class SourceIndex implements IIndex
{
	private final List<CSourceScanner> scans;

	SourceIndex(List<CSourceScanner> scans)
	{
		this.scans = scans;
	}

	@Override
	public void acquireReadLock()
	{
	}

	@Override
	public void releaseReadLock()
	{
	}

	/**
	 * @return the functions and global variables of that name, project by project (a name in two
	 * projects gives two bindings)
	 */
	@Override
	public IIndexBinding[] findBindings(char[] name, IndexFilter filter, IProgressMonitor monitor)
	{
		List<IIndexBinding> result = new ArrayList<>();
		for (CSourceScanner scan : scans)
		{
			result.addAll(scan.find(new String(name)));
		}
		return result.toArray(new IIndexBinding[result.size()]);
	}

	/**
	 * @return with FIND_DEFINITIONS, where the binding is defined; otherwise nothing
	 */
	@Override
	public IIndexName[] findNames(IBinding binding, int flags)
	{
		if ((flags & FIND_DEFINITIONS) != 0 && binding instanceof CTypes.Definition)
		{
			List<IIndexName> names = ((CTypes.Definition) binding).definitions;
			return names.toArray(new IIndexName[names.size()]);
		}
		return new IIndexName[0];
	}
}
