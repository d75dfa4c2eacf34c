/*
 * Connects an SWV target to one DSF debug session. The constructor looks up the session's
 * run-control, GDB-control and expression services and builds an SwvManager over the service's
 * packet server. It then registers for session-end and service events, and finally sends the SWV
 * initialization request. Run-control queries are posted to the session executor, and the calling
 * thread waits up to 10 seconds for each. An exit event marks the manager as shutting down while
 * the views tear down on the UI thread. Ending the session, or calling dispose, kills the manager
 * and removes both listeners.
 */
package com.fenvavio.dsfswv.controller;

import com.fenvavio.debugcommon.swv.SwvException;
import com.fenvavio.dsfdebug.dsf.commands.info.StubMonCapabilitiesInfo;
import com.fenvavio.dsfdebug.dsf.override.CRTCommandFactory;
import com.fenvavio.dsfdebug.dsf.services.StubSwvService;
import com.fenvavio.dsfswv.Activator;
import com.fenvavio.dsfswv.views.helpers.AbstractSwvViewPart;
import com.fenvavio.utils.general.Reporter;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.cdt.core.IBinaryParser.IBinaryObject;
import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.Query;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.IExpressions;
import org.eclipse.cdt.dsf.debug.service.IRunControl;
import org.eclipse.cdt.dsf.debug.service.IRunControl.IExecutionDMContext;
import org.eclipse.cdt.dsf.debug.service.IRunControl.IExitedDMEvent;
import org.eclipse.cdt.dsf.gdb.launching.LaunchUtils;
import org.eclipse.cdt.dsf.gdb.service.command.IGDBControl;
import org.eclipse.cdt.dsf.mi.service.MIRunControl;
import org.eclipse.cdt.dsf.mi.service.command.CommandFactory;
import org.eclipse.cdt.dsf.service.DsfServiceEventHandler;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.swt.widgets.Display;

public class DsfSwvTarget extends AbstractSwvTarget implements DsfSession.SessionEndedListener {

	private StubSwvService fService;
	private String fSessionID;
	private IDebugTarget fTarget;
	private IDMContext fContext;
	private IRunControl fRunControl;
	private IExpressions fExpressions;
	private SwvManager fSwvManager;
	private IGDBControl fCommandControl;
	private CRTCommandFactory fCommandFactory;
	/**
	 * Zero means the licence character has not yet been read from the stub. Once a nonzero value
	 * arrives it is cached for later calls.
	 */
	private char licenceInfo = 0;

	public DsfSwvTarget(StubSwvService service, ILaunch launch, IDMContext context) {
		super();

		// This check comes first because the next lines call fService.getSession().
		if (service == null) {
			throw new NullPointerException("Service passed must be non null");
		}

		fService = service;
		fSessionID = service.getSession().getId();
		fLaunch = launch;
		fContext = context;

		// The service fields must be filled before any query or getter uses them.
		getServices();

		DsfSession.addSessionEndedListener(this);

		createSwvManager();

		initSessionListening();

		// The manager is null when its creation failed. initialize() marks it initialized only
		// when the request was posted without error and the manager still has a packet manager.
		if (fSwvManager != null) {
			if (!fSwvManager.isInitialized()) {
				fSwvManager.initialize();
			}
		}
	}

	private void createSwvManager() {
		try {
			fSwvManager = new SwvManager(fLaunch, false, fService.getPacketServer());
		} catch (SwvException e) {
			// A failed creation leaves no manager rather than failing the constructor, so callers
			// of getSwvManager must handle null.
			fSwvManager = null;
			Reporter.trace("com.fenvavio.dsfswv", "Failed to create SwvManager: " + e.getMessage());
		}
	}

	private void getServices() {
		// Get the services off the session.
		DsfServicesTracker tracker = new DsfServicesTracker(Activator.getDefault().getBundle().getBundleContext(), fService.getSession().getId());

		fRunControl = tracker.getService(IRunControl.class);
		assert fRunControl != null : "Need to use run control to check status.";

		fCommandControl = tracker.getService(IGDBControl.class);
		assert fCommandControl != null : "Unable to obtain CommandControl";

		// The field stays null when the command factory is not a CRTCommandFactory. The assert
		// only fires when assertions are enabled, so getCommandFactory can return null.
		fCommandFactory = null;
		CommandFactory factory = fCommandControl.getCommandFactory();
		if (factory instanceof CRTCommandFactory)
			fCommandFactory = (CRTCommandFactory) factory;
		assert fCommandFactory != null : "Unable to access GDB MI";

		fExpressions = tracker.getService(IExpressions.class);

		// The service references are kept in fields after the tracker is disposed.
		tracker.dispose();
	}

	@Override
	public void dispose() {
		// Releases what the end of the session releases.
		sessionEnded(fService.getSession());
	}

	@Override
	public IDebugTarget getDebugTarget() {
		// The target is read from the context's adapter on each call and may be null.
		fTarget = fContext.getAdapter(IDebugTarget.class);
		return fTarget;
	}

	@Override
	public boolean isTargetRunning() {
		final IExecutionDMContext edmc = DMContexts.getAncestorOfType(getDebugContext(), IExecutionDMContext.class);

		// The query runs on the session's executor, where DSF service calls must happen. get()
		// then blocks this thread until the monitor completes.
		Query<Boolean> query = new Query<Boolean>() {
			@Override
			protected void execute(DataRequestMonitor<Boolean> monitor) {
				fRunControl.canSuspend(edmc, monitor);
			};
		};
		fRunControl.getExecutor().execute(query);
		Boolean b;
		try {
			// An interrupt, a failed request or a wait longer than 10 seconds is traced and
			// reported as not running.
			b = query.get(10L, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Reporter.trace("com.fenvavio.dsfswv", "Interupted when getting canSuspend");
			b = false;
		} catch (ExecutionException e) {
			Reporter.trace("com.fenvavio.dsfswv", "Execution exception when getting canSuspend");
			b = false;
		} catch (TimeoutException e) {
			Reporter.trace("com.fenvavio.dsfswv", "Timeout when getting canSuspend");
			b = false;
		}
		// A monitor that completes without data yields null, which is also treated as not running.
		if (b == null) {
			return false;
		} else {
			return b.booleanValue();
		}

	}

	@Override
	public boolean isTargetSuspended() {
		// The assertion is checked only with assertions enabled. isSuspended is called directly,
		// not through the executor.
		assert (fRunControl instanceof MIRunControl) : "Assuming use of MIRunControl for isTargetSuspended()";
		IExecutionDMContext context = DMContexts.getAncestorOfType(getDebugContext(), IExecutionDMContext.class);
		return fRunControl.isSuspended(context);
	}

	/**
	 * @return current SwvManager. May return null if the SwvManager couldn't be created or the session has ended.
	 */
	@Override
	public SwvManager getSwvManager() {
		return fSwvManager;
	}

	public CommandFactory getCommandFactory() {
		return fCommandFactory;
	}

	public IGDBControl getCommandControl() {
		return fCommandControl;
	}

	public IDMContext getDebugContext() {
		return fContext;
	}

	public IExpressions getExpressions() {
		return fExpressions;
	}

	private void initSessionListening() {
		fService.getSession().addServiceEventListener(this, null);
	}

	@DsfServiceEventHandler
	public void eventDispatched(IExitedDMEvent event) {

		Reporter.trace("com.fenvavio.dsfswv", "Exited event dispatched: " + event);

		// Only exits in this target's own session are handled.
		if (!fService.getSession().getId().equals(event.getDMContext().getSessionId())) {
			return;
		}

		// While set, postPacket returns false without sending, so views tearing down do not post
		// to the exiting target. There is no manager when its creation failed.
		if (fSwvManager != null) {
			fSwvManager.shuttingDown = true;
		}

		// The event arrives on the session's executor thread; the views tear down on the UI thread.
		Display.getDefault().syncExec(() -> {
			for (AbstractSwvViewPart part : getViewRegistry().getViews()) {
				part.handleTerminateDebugEvent();
			}
		});

		// syncExec returns only after every view has handled termination, so posting is enabled
		// again only once teardown is done.
		if (fSwvManager != null) {
			fSwvManager.shuttingDown = false;
		}

	}

	@Override
	public IBinaryObject getBinary() {
		IBinaryObject program = null;
		ILaunchConfiguration config = fLaunch.getLaunchConfiguration();

		try {
			// Each step resolves the next: the C project, then the program path within it, then
			// the binary. Any CoreException along the chain is traced and yields null.
			program = LaunchUtils.verifyBinary(config, LaunchUtils.verifyProgramPath(config, LaunchUtils.verifyCProject(config)));
		} catch (CoreException e) {
			Reporter.trace("com.fenvavio.dsfswv", e);
		}

		return program;
	}

	@Override
	protected char getStubLicenceInfo() {
		// A cached nonzero value is returned without asking the service again.
		if (licenceInfo != 0) {
			return licenceInfo;
		}

		StubMonCapabilitiesInfo stubMonCapabilitiesInfo = fService.getCapabilities();

		// When capabilities are missing or report zero, 'r' is returned but not cached. The next
		// call therefore queries the stub again.
		if ((stubMonCapabilitiesInfo != null) && (stubMonCapabilitiesInfo.getLicenseInfo() != 0)) {
			char rc = (char) stubMonCapabilitiesInfo.getLicenseInfo();
			licenceInfo = rc;

			return rc;
		}

		return 'r';
	}

	public void sessionEnded(DsfSession session) {
		// The session-ended listener is static and hears every DSF session, so other sessions are
		// ignored.
		if (!fSessionID.equals(session.getId())) {
			return;
		}

		// The manager is nulled after being killed, so a second call (such as dispose after the
		// session ended) skips this step. getSwvManager then returns null.
		if (fSwvManager != null) {
			fSwvManager.kill();
			fSwvManager = null;
		}

		// This undoes the registrations made in the constructor, so the target receives no further
		// events.
		fService.getSession().removeServiceEventListener(this);
		DsfSession.removeSessionEndedListener(this);
	}

	@Override
	public void suspendTarget() throws DebugException {
		// Without run control there is nothing to suspend, and the call does nothing.
		if (fRunControl == null) {
			return;
		}

		final IExecutionDMContext edmc = DMContexts.getAncestorOfType(getDebugContext(), IExecutionDMContext.class);

		Query<Boolean> query = new Query<Boolean>() {
			@Override
			protected void execute(DataRequestMonitor<Boolean> monitor) {
				fRunControl.suspend(edmc, monitor);
			};
		};
		fRunControl.getExecutor().execute(query);
		try {
			// The result is ignored. Failures and timeouts are only traced and are not turned into
			// a DebugException.
			query.get(10L, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Reporter.trace("com.fenvavio.dsfswv", "Interupted when getting canSuspend");
		} catch (ExecutionException e) {
			Reporter.trace("com.fenvavio.dsfswv", "Execution exception when getting canSuspend");
		} catch (TimeoutException e) {
			Reporter.trace("com.fenvavio.dsfswv", "Timeout when getting canSuspend");
		}
	}

	@Override
	public void resumeTarget() throws DebugException {
		// Without run control there is nothing to resume, and the call does nothing.
		if (fRunControl == null) {
			return;
		}

		final IExecutionDMContext edmc = DMContexts.getAncestorOfType(getDebugContext(), IExecutionDMContext.class);

		Query<Boolean> query = new Query<Boolean>() {
			@Override
			protected void execute(DataRequestMonitor<Boolean> monitor) {
				fRunControl.resume(edmc, monitor);
			};
		};
		fRunControl.getExecutor().execute(query);
		try {
			// As with suspend, this waits up to 10 seconds and only traces failures, so the caller
			// cannot tell whether the target resumed.
			query.get(10L, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Reporter.trace("com.fenvavio.dsfswv", "Interupted when getting canSuspend");
		} catch (ExecutionException e) {
			Reporter.trace("com.fenvavio.dsfswv", "Execution exception when getting canSuspend");
		} catch (TimeoutException e) {
			Reporter.trace("com.fenvavio.dsfswv", "Timeout when getting canSuspend");
		}
	}

}
