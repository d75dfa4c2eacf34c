/* Stand-in for the debug target element of a DSF-GDB launch (CDT is not served by any registry): the element the Debug view shows for a stand-in session. */
package com.fenvavio.dsfswv.stubs.launch;

import com.fenvavio.debugcommon.swv.SwvPacketServer;
import com.fenvavio.dsfswv.stubs.cdt.ElfExecFileInfo;
import com.fenvavio.dsfswv.stubs.probe.SwvProbe;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

import org.eclipse.cdt.debug.core.model.IExecFileInfo;
import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.Query;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.IRunControl.IExecutionDMContext;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IThread;

/**
 * The debug target of a stand-in session: one execution context, no threads. It adapts to its
 * launch, its execution context (IDMContext) and the IExecFileInfo of its program; suspend and
 * resume go to the session's run control.
 */
public class SwvDebugTarget extends PlatformObject implements IDebugTarget {

	public static final String MODEL_ID = "com.fenvavio.dsfswv.stubs"; //$NON-NLS-1$

	private static final long TIMEOUT_SEC = 10L;

	private final ILaunch fLaunch;
	private final DsfSession fSession;
	private final StubRunControl fRunControl;
	private final SwvPacketServer fServer;
	private final SwvProbe fProbe;
	private final IPath fProgram;
	private final IExecutionDMContext fContext = new ExecutionDMContext();
	private volatile boolean fTerminated;

	public SwvDebugTarget(ILaunch launch, DsfSession session, StubRunControl runControl, SwvPacketServer server, SwvProbe probe,
			IPath program) {
		fLaunch = launch;
		fSession = session;
		fRunControl = runControl;
		fServer = server;
		fProbe = probe;
		fProgram = program;
	}

	/**
	 * Starts the target running and announces it.
	 */
	public void start() {
		fRunControl.started(fContext);
		fireEvent(DebugEvent.CREATE);
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		if (adapter == ILaunch.class) {
			return adapter.cast(fLaunch);
		}
		if (adapter == IDMContext.class || adapter == IExecutionDMContext.class) {
			return adapter.cast(fContext);
		}
		if (adapter == IDebugTarget.class) {
			return adapter.cast(this);
		}
		if (adapter == IExecFileInfo.class) {
			return adapter.cast(new ElfExecFileInfo(fProgram));
		}
		return super.getAdapter(adapter);
	}

	@Override
	public String getName() {
		return "SWV stand-in: " + fProgram.lastSegment(); //$NON-NLS-1$
	}

	@Override
	public String getModelIdentifier() {
		return MODEL_ID;
	}

	@Override
	public IDebugTarget getDebugTarget() {
		return this;
	}

	@Override
	public ILaunch getLaunch() {
		return fLaunch;
	}

	@Override
	public IProcess getProcess() {
		return null;
	}

	@Override
	public IThread[] getThreads() {
		return new IThread[0];
	}

	@Override
	public boolean hasThreads() {
		return false;
	}

	@Override
	public boolean canSuspend() {
		return !fTerminated && !fRunControl.isSuspended(fContext);
	}

	@Override
	public boolean canResume() {
		return !fTerminated && fRunControl.isSuspended(fContext);
	}

	@Override
	public boolean isSuspended() {
		return fRunControl.isSuspended(fContext);
	}

	@Override
	public void suspend() throws DebugException {
		runOnSession(rm -> fRunControl.suspend(fContext, rm));
	}

	@Override
	public void resume() throws DebugException {
		runOnSession(rm -> fRunControl.resume(fContext, rm));
	}

	@Override
	public boolean canTerminate() {
		return !fTerminated;
	}

	@Override
	public boolean isTerminated() {
		return fTerminated;
	}

	/**
	 * Stops the probe, dispatches an IExitedDMEvent for the context, then ends the session (on
	 * the session executor, so after the event's handlers), closes the packet server (also when
	 * no SWV view ever linked to the session) and fires TERMINATE.
	 */
	@Override
	public void terminate() throws DebugException {
		if (fTerminated) {
			return;
		}
		fTerminated = true;
		fProbe.stop();
		fRunControl.exited(fContext);
		fSession.getExecutor().execute(() -> {
			DsfSession.endSession(fSession);
			fServer.kill();
			fireEvent(DebugEvent.TERMINATE);
		});
	}

	@Override
	public boolean supportsBreakpoint(IBreakpoint breakpoint) {
		return false;
	}

	@Override
	public void breakpointAdded(IBreakpoint breakpoint) {
	}

	@Override
	public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {
	}

	@Override
	public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {
	}

	@Override
	public boolean canDisconnect() {
		return false;
	}

	@Override
	public void disconnect() throws DebugException {
		throw notSupported();
	}

	@Override
	public boolean isDisconnected() {
		return false;
	}

	@Override
	public boolean supportsStorageRetrieval() {
		return false;
	}

	@Override
	public IMemoryBlock getMemoryBlock(long startAddress, long length) throws DebugException {
		throw notSupported();
	}

	private DebugException notSupported() {
		return new DebugException(new Status(IStatus.ERROR, MODEL_ID, DebugException.NOT_SUPPORTED, "Not supported by the stand-in target", null)); //$NON-NLS-1$
	}

	private void fireEvent(int kind) {
		DebugPlugin.getDefault().fireDebugEventSet(new DebugEvent[] { new DebugEvent(this, kind) });
	}

	/**
	 * Runs a run control call on the session executor and waits for it.
	 */
	private void runOnSession(final Consumer<RequestMonitor> call) throws DebugException {
		Query<Object> query = new Query<Object>() {
			@Override
			protected void execute(DataRequestMonitor<Object> rm) {
				call.accept(rm);
			}
		};
		fSession.getExecutor().execute(query);
		try {
			query.get(TIMEOUT_SEC, TimeUnit.SECONDS);
		} catch (ExecutionException e) {
			throw new DebugException(Status.error(e.getCause().getMessage(), e.getCause()));
		} catch (InterruptedException | TimeoutException e) {
			throw new DebugException(Status.error("The run control did not answer", e)); //$NON-NLS-1$
		}
	}

	/**
	 * The execution context of the target; it adapts as the target does.
	 */
	private final class ExecutionDMContext implements IExecutionDMContext {

		@Override
		public String getSessionId() {
			return fSession.getId();
		}

		@Override
		public IDMContext[] getParents() {
			return new IDMContext[0];
		}

		@Override
		public <T> T getAdapter(Class<T> adapter) {
			return SwvDebugTarget.this.getAdapter(adapter);
		}
	}
}
