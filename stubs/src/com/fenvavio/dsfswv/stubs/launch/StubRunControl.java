/* Stand-in for the run control service of a DSF-GDB session (CDT is not served by any registry): tracks whether each execution context runs or is suspended. */
package com.fenvavio.dsfswv.stubs.launch;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.mi.service.MIRunControl;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IDebugTarget;

/**
 * Run control of the stand-in session. A context runs from started until suspended, and from
 * resumed until suspended again or exited. Each change fires a DebugEvent for the context's
 * debug target, so the Debug view follows it.
 */
public class StubRunControl extends MIRunControl {

	/** true: suspended, false: running; contexts not started or exited have no entry. */
	private final Map<IExecutionDMContext, Boolean> fSuspended = new ConcurrentHashMap<>();

	public StubRunControl(DsfSession session) {
		super(session);
	}

	/**
	 * Marks the context as running.
	 */
	public void started(IExecutionDMContext context) {
		fSuspended.put(context, Boolean.FALSE);
	}

	/**
	 * Forgets the context and dispatches an IExitedDMEvent for it in the session.
	 */
	public void exited(final IExecutionDMContext context) {
		fSuspended.remove(context);
		getSession().dispatchEvent(new IExitedDMEvent() {
			@Override
			public IExecutionDMContext getDMContext() {
				return context;
			}
		});
	}

	@Override
	public void canSuspend(IExecutionDMContext context, DataRequestMonitor<Boolean> rm) {
		rm.setData(Boolean.FALSE.equals(fSuspended.get(context)));
		rm.done();
	}

	@Override
	public boolean isSuspended(IExecutionDMContext context) {
		return Boolean.TRUE.equals(fSuspended.get(context));
	}

	@Override
	public void suspend(IExecutionDMContext context, RequestMonitor rm) {
		change(context, true, rm);
	}

	@Override
	public void resume(IExecutionDMContext context, RequestMonitor rm) {
		change(context, false, rm);
	}

	private void change(IExecutionDMContext context, boolean suspend, RequestMonitor rm) {
		if (fSuspended.replace(context, !suspend, suspend)) {
			IDebugTarget target = context.getAdapter(IDebugTarget.class);
			if (target != null) {
				DebugPlugin.getDefault().fireDebugEventSet(new DebugEvent[] {
						new DebugEvent(target, suspend ? DebugEvent.SUSPEND : DebugEvent.RESUME, DebugEvent.CLIENT_REQUEST) });
			}
		} else {
			rm.setStatus(Status.error(suspend ? "The target is not running" : "The target is not suspended")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		rm.done();
	}
}
