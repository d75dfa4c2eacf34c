/* Stand-in for the launch delegate of a DSF-GDB debug launch (CDT is not served by any registry): starts the probe stand-in and a DSF session with the services the SWV views use. */
package com.fenvavio.dsfswv.stubs.launch;

import com.fenvavio.debugcommon.swv.SwvPacketServer;
import com.fenvavio.dsfdebug.dsf.commands.info.StubMonCapabilitiesInfo;
import com.fenvavio.dsfdebug.dsf.services.StubSwvService;
import com.fenvavio.dsfswv.stubs.probe.SwvProbe;

import java.io.UncheckedIOException;

import org.eclipse.cdt.dsf.concurrent.DefaultDsfExecutor;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;

/**
 * Launches a stand-in debug session: the SWV packet server, the probe stand-in connected to it,
 * a DSF session with the SWV, run control, GDB control and expressions services, and a running
 * debug target in the launch.
 */
public class SwvLaunchDelegate implements ILaunchConfigurationDelegate {

	/** Name of the workspace project. */
	public static final String ATTR_PROJECT_NAME = "org.eclipse.cdt.launch.PROJECT_ATTR"; //$NON-NLS-1$
	/** Path of the ELF program, absolute or relative to the project. */
	public static final String ATTR_PROGRAM_NAME = "org.eclipse.cdt.launch.PROGRAM_NAME"; //$NON-NLS-1$

	@Override
	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {
		IPath program = getProgramPath(configuration, getProject(configuration));
		if (program == null || !program.toFile().isFile()) {
			throw new CoreException(Status.error("Program file not found: " + program)); //$NON-NLS-1$
		}

		SwvPacketServer server = new SwvPacketServer();
		SwvProbe probe;
		try {
			server.run();
			probe = new SwvProbe(server.getPort());
			probe.start();
		} catch (UncheckedIOException e) {
			server.kill();
			throw new CoreException(Status.error("Cannot link the probe stand-in to the SWV packet server", e.getCause())); //$NON-NLS-1$
		}

		DsfSession session = DsfSession.startSession(new DefaultDsfExecutor("SWV stand-in session")); //$NON-NLS-1$
		StubRunControl runControl = new StubRunControl(session);
		session.registerService(new StubSwvService(session, server, new StubMonCapabilitiesInfo(SwvProbe.getLicenseInfo())));
		session.registerService(runControl);
		session.registerService(new StubGDBControl(session));
		session.registerService(new StubExpressions(session));

		SwvDebugTarget target = new SwvDebugTarget(launch, session, runControl, server, probe, program);
		launch.addDebugTarget(target);
		target.start();
	}

	/**
	 * @return the workspace project named in the configuration, or null when none is named
	 */
	public static IProject getProject(ILaunchConfiguration configuration) throws CoreException {
		String name = configuration.getAttribute(ATTR_PROJECT_NAME, ""); //$NON-NLS-1$
		return name.isEmpty() ? null : ResourcesPlugin.getWorkspace().getRoot().getProject(name);
	}

	/**
	 * @param project against whose location a relative program path is resolved; may be null
	 * @return the program path of the configuration, or null when none is set
	 */
	public static IPath getProgramPath(ILaunchConfiguration configuration, IProject project) throws CoreException {
		String program = configuration.getAttribute(ATTR_PROGRAM_NAME, ""); //$NON-NLS-1$
		if (program.isEmpty()) {
			return null;
		}
		IPath path = new Path(program);
		if (!path.isAbsolute() && project != null && project.getLocation() != null) {
			path = project.getLocation().append(path);
		}
		return path;
	}
}
