/* Stand-in for CDT's index manager (CDT is not served by any registry): indexes answer from a plain
 * scan of the projects' C sources, redone when a file has changed. */
package com.fenvavio.dsfswv.stubs.cdt;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.core.index.IIndex;
import org.eclipse.cdt.core.index.IIndexManager;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Scans the *.c and *.h files of a project (all folders except derived ones, those whose name starts
 * with '.', and the build output folders Debug, Release and build).
 */
public final class SourceIndexManager implements IIndexManager
{
	private static final SourceIndexManager DEFAULT = new SourceIndexManager();
	private static final Set<String> OUTPUT_FOLDERS = Set.of("Debug", "Release", "build"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/** Per project name: the files and modification stamps scanned, and the scan. */
	private final Map<String, Object[]> scans = new HashMap<>();

	private SourceIndexManager()
	{
	}

	public static SourceIndexManager getDefault()
	{
		return DEFAULT;
	}

	@Override
	public IIndex getIndex(ICProject project) throws CoreException
	{
		return getIndex(project, 0);
	}

	@Override
	public synchronized IIndex getIndex(ICProject project, int options) throws CoreException
	{
		List<CSourceScanner> result = new ArrayList<>();
		result.add(scan(project.getProject()));
		if ((options & ADD_DEPENDENCIES) != 0)
		{
			for (IProject referenced : project.getProject().getReferencedProjects())
			{
				if (referenced.isOpen())
				{
					result.add(scan(referenced));
				}
			}
		}
		return new SourceIndex(result);
	}

	private CSourceScanner scan(IProject project) throws CoreException
	{
		List<IFile> files = new ArrayList<>();
		project.accept(r -> {
			if (r.getType() == IResource.FILE)
			{
				if ("c".equals(r.getFileExtension()) || "h".equals(r.getFileExtension())) //$NON-NLS-1$ //$NON-NLS-2$
				{
					files.add((IFile) r);
				}
				return false;
			}
			return r.getType() == IResource.PROJECT
					|| !(r.isDerived() || r.getName().startsWith(".") || OUTPUT_FOLDERS.contains(r.getName())); //$NON-NLS-1$
		});
		files.sort(Comparator.comparing(f -> f.getFullPath().toString()));
		StringBuilder stamps = new StringBuilder();
		for (IFile f : files)
		{
			stamps.append(f.getFullPath()).append('@').append(f.getModificationStamp()).append(';');
		}
		Object[] cached = scans.get(project.getName());
		if (cached != null && cached[0].equals(stamps.toString()))
		{
			return (CSourceScanner) cached[1];
		}
		CSourceScanner scanner = new CSourceScanner();
		for (IFile f : files)
		{
			try (InputStream in = f.getContents(true))
			{
				scanner.scan(f.getFullPath().toString(), new String(in.readAllBytes(), f.getCharset()));
			}
			catch (IOException e)
			{
				throw new CoreException(new Status(IStatus.ERROR, "com.fenvavio.dsfswv.stubs", e.getMessage(), e)); //$NON-NLS-1$
			}
		}
		scans.put(project.getName(), new Object[] { stamps.toString(), scanner });
		return scanner;
	}
}
