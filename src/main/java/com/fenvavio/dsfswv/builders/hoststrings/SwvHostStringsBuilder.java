/*
 * Workspace builder that turns the project's root hoststrings.xml into hoststrings.h by running an
 * external hoststring tool, and reports the tool's complaints as markers on the XML file. build
 * chooses a full or an incremental pass, and both end in invokeHostStringTool; the incremental
 * pass runs the tool only when the XML changed or the header is gone. Markers are cleared before
 * each run and by clean, so only the latest run's results stay on the XML file.
 */
package com.fenvavio.dsfswv.builders.hoststrings;

import com.fenvavio.dsfswv.Activator;
import com.fenvavio.utils.general.Utils;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Map;

import org.eclipse.cdt.core.CommandLauncher;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

public class SwvHostStringsBuilder extends IncrementalProjectBuilder
{
	public static final String BUILDER_ID		= "com.fenvavio.dsfswv.builders.hoststrings.SwvHostStringsBuilder";
	public static final String MARKER_ID		= "com.fenvavio.dsfswv.SwvHostStringsMarker";
	public static final String XML_FILENAME		= "hoststrings.xml";
	public static final String HEADER_FILENAME	= "hoststrings.h";
	public static final String HOSTSTRING_TOOL_PATH = "bin/hoststring" + Utils.getExeExtension();

	/**
	 * Returns null in every case, so no other projects' deltas are requested; without an
	 * accessible XML file nothing is generated and existing markers are left as they are.
	 */
	protected IProject[] build(int kind, @SuppressWarnings("rawtypes") Map args, IProgressMonitor monitor) throws CoreException
	{
		// Ensure configuration XML file exists
		if (!getHostStringsXMLFile().isAccessible())
		{
			return null; // If not, return.
		}

		IResourceDelta delta = null;
		if (kind == FULL_BUILD)
		{
			fullBuild(monitor);
		} else
		{
			// A null delta means the platform has no saved state to compare against, so the build
			// falls back to a full regeneration.
			delta = getDelta(getProject());
			if (delta == null)
			{
				fullBuild(monitor);
			} else
			{
				incrementalBuild(delta, monitor);
			}
		}

		return null;
	}

	protected void clean(IProgressMonitor monitor) throws CoreException
	{
		// clean also deletes the generated header, so the next build finds it missing and
		// regenerates it.
		if (getHostStringsXMLFile().exists())
			clearMarkers();
		IFile headerFile = getHostStringsHeaderFile();
		headerFile.delete(false, monitor);
	}

	private IFile getHostStringsXMLFile()
	{
		return getProject().getFile(XML_FILENAME);
	}

	private IFile getHostStringsHeaderFile()
	{
		return getProject().getFile(HEADER_FILENAME);
	}

	/**
	 * The tool is resolved under the installation home as bin/hoststring plus the platform's
	 * executable extension.
	 */
	private IPath getHostStringToolPath() {
		return Utils.getInstallHome().append(HOSTSTRING_TOOL_PATH);
	}

	void fullBuild(final IProgressMonitor monitor) throws CoreException
	{
		invokeHostStringTool(monitor);
	}

	void clearMarkers() throws CoreException
	{
		getHostStringsXMLFile().deleteMarkers(MARKER_ID, false, IResource.DEPTH_ZERO);
	}

	void incrementalBuild(IResourceDelta delta, IProgressMonitor monitor) throws CoreException
	{
		// Both paths are project-relative, so findMember returns null for a file this delta does
		// not touch.
		IResourceDelta resourceDelta = delta.findMember(getHostStringsXMLFile().getProjectRelativePath());
		IResourceDelta headerDelta = delta.findMember(getHostStringsHeaderFile().getProjectRelativePath());
		if(resourceDelta != null && (resourceDelta.getKind() == IResourceDelta.ADDED || resourceDelta.getKind() == IResourceDelta.CHANGED))
		{
			// Generate on add or change
			invokeHostStringTool(monitor);
		}
		else if(headerDelta != null && (headerDelta.getKind() == IResourceDelta.REMOVED || headerDelta.getKind() == IResourceDelta.MOVED_TO))
		{
			// Regenerate if the header was removed or moved
			invokeHostStringTool(monitor);
		}
		else if(!getHostStringsHeaderFile().isAccessible()) // Regenerate if the header is missing
		{
			invokeHostStringTool(monitor);
		}
	}

	private void invokeHostStringTool(IProgressMonitor mon) throws CoreException
	{
		int status = 0;
		String errMsg = null;
		OutputStream stdout;
		OutputStream stderr;
		CommandLauncher launcher;
		Process proc;

		if (mon == null)
		{
			mon = new NullProgressMonitor();
		}

		mon.beginTask(Messages.getString("SwvHostStringsBuilder.2") + " " + getProject().getName(), 100);

		stdout = new ByteArrayOutputStream();
		stderr = new ByteArrayOutputStream();

		launcher = new CommandLauncher();

		clearMarkers();

		// Only the XML file's name is passed, with the project location as working directory, so
		// the tool finds the file relative to the project root and writes the header there.
		proc = launcher.execute(getHostStringToolPath(), new String[] { getHostStringsXMLFile().getName() }, null, getProject().getLocation(), mon);

		if (proc == null)
		{
			// A null process means the launch itself failed; the launcher's error message becomes
			// the status text, with code 75.
			throw new CoreException(new Status(Status.ERROR, Activator.PLUGIN_ID, 75, launcher.getErrorMessage(), null)); //$NON-NLS-1$
		}

		mon.subTask(Messages.getString("SwvHostStringsBuilder.0") + " " + launcher.getCommandLine()); //$NON-NLS-1$//$NON-NLS-2$

		// Collects the tool's output in memory until it finishes; none of the 100 progress units
		// is assigned to this wait.
		status = launcher.waitAndRead(stdout, stderr, new SubProgressMonitor(mon, 0));

		if (status != CommandLauncher.OK)
		{
			// A launcher-level failure message takes precedence over stderr as the text for the
			// error marker below.
			errMsg = launcher.getErrorMessage();
		}

		mon.subTask(Messages.getString("SwvHostStringsBuilder.1") + " " + getProject().getName()); //$NON-NLS-1$//$NON-NLS-2$

		IFile file = getHostStringsHeaderFile();

		// The header was written outside the workspace, so it is refreshed and then flagged as
		// derived build output (a failed run may have written none).
		file.refreshLocal(IResource.DEPTH_ZERO, mon);
		if (file.exists())
			file.setDerived(true, mon);

		int exitVal = proc.exitValue();
		if(errMsg == null)
			errMsg = stderr.toString();

		// A non-zero exit puts the whole message, which may span many lines, on a single error
		// marker.
		if (exitVal != 0)
		{
			// If build failed post a marker on the configuration XML file
			IMarker marker = getHostStringsXMLFile().createMarker(MARKER_ID);
			marker.setAttribute(IMarker.MESSAGE, errMsg);
			marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
		}
		else if(!errMsg.isEmpty())
		{
			// Post warning markers on config file if any warnings/errors.
			String lines[] = errMsg.split("\n");
			for(int i = 0; i < lines.length; i++)
			{
				IMarker marker = getHostStringsXMLFile().createMarker(MARKER_ID);
				marker.setAttribute(IMarker.MESSAGE, lines[i].trim());
				marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_WARNING);
			}
		}

	}

}
