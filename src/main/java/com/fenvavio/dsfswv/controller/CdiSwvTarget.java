/*
 * Turns platform debug events into SWV notifications for one debug session and answers the base
 * class's state queries through a shared debug manager. The constructor registers this object with
 * the debug plugin, and dispose removes it again. Each event in a batch is traced, handed to a
 * handler by kind, and then passed on to the registered SWV listeners as a standard debug event.
 * The running, suspended, target, launch and stub-capability queries all go through the debug
 * manager.
 */
package com.fenvavio.dsfswv.controller;

import com.fenvavio.debugmgr.mi.CRTDebugManager;
import com.fenvavio.debugmgr.mi.StubCommandHandler;

import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.cdt.debug.core.model.ICDebugTarget;
import org.eclipse.cdt.debug.mi.core.GDBProcess;
import org.eclipse.cdt.debug.mi.core.MISession;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugTarget;

/**
 * class for capturing debug events during a
 * debug session so that the SWV views can be properly updated
 * 
 */
public class CdiSwvTarget extends AbstractSwvTarget implements IDebugEventSetListener
{
	/**
	 * Set only after the listener is registered, so the state queries below guard against null and
	 * then report false or null.
	 */
	private CRTDebugManager debugManager = null;
	public CdiSwvTarget(ILaunch iLaunch)
	{
		fLaunch = iLaunch; 
		this.createDebugEventListener();
		debugManager = CRTDebugManager.getDefault();
	}
	
	private void createDebugEventListener()
	{
		DebugPlugin.getDefault().addDebugEventListener(this);
	}

	/**
	 * Handle DebugEvent for SWV.
	 * 
	 * @param aDebugEvents
	 *            Events to handle.
	 */
	public void handleDebugEvents(DebugEvent[] aDebugEvents)
	{
		for (int i = 0; i < aDebugEvents.length; i++)
		{
			Object fSource = aDebugEvents[i].getSource();
			displayDebugEvent(aDebugEvents[i], fSource);
			int eventKind = aDebugEvents[i].getKind();
			// Only RESUME, SUSPEND and TERMINATE get a handler; a TERMINATE whose source is
			// neither a GDBProcess nor an IDebugTarget gets none.
			switch (eventKind)
			{
			case DebugEvent.RESUME:
				handleResumeEvent(aDebugEvents[i]);
				break;
			case DebugEvent.SUSPEND:
				handleSuspendEvent(aDebugEvents[i]);
				break;
			case DebugEvent.TERMINATE:
				if (fSource instanceof GDBProcess)
				{
					handleGDBTerminateEvent(aDebugEvents[i], (GDBProcess) fSource);
				}
				else if (fSource instanceof IDebugTarget)
				{
					handleDebugTargetTerminateEvent(aDebugEvents[i], (IDebugTarget) fSource);
				}
				break;
			default:
				break;
			}
			// Runs for every event, whatever its kind, after any handler, so views receive the raw
			// kind as the detail value, for example DebugEvent.SUSPEND.
			this.fireDebugEvent(AbstractSwvTarget.iStandardDebugEvent, eventKind, aDebugEvents[i]);
		}
	}

	/**
	 * Handler for debug target termination event.
	 * 
	 * @param aEvent
	 *            DebugEvent type.
	 * @param target
	 *            Terminated debug target.
	 */
	private void handleDebugTargetTerminateEvent(DebugEvent aEvent, IDebugTarget target)
	{
	}

	/**
	 * GDB termination handler.
	 * 
	 * @param aEvent
	 *            {@link DebugEvent} type
	 * @param aGdbProcess
	 *            GDB process.
	 */
	private void handleGDBTerminateEvent(DebugEvent aEvent, GDBProcess aGdbProcess)
	{
	}

	/**
	 * RESUME event handler.
	 * 
	 * @param aEvent
	 *            Event.
	 */
	private void handleResumeEvent(DebugEvent aEvent)
	{
	}

	/**
	 * SUSPEND event handler.
	 * 
	 * @param aEvent
	 *            Event.
	 */
	private void handleSuspendEvent(DebugEvent aEvent)
	{
	}

	/**
	 * Deactivate this event helper.
	 */
	public void dispose()
	{
		// Undoes the registration made in the constructor, so this target stops receiving debug
		// events.
		DebugPlugin.getDefault().removeDebugEventListener(this);
	}	

	@Override
	public IDebugTarget getDebugTarget()
	{
		return debugManager.getDebugTarget();
	}

	public MISession getMISession( ILaunch launch )
	{
		return debugManager.getGdbProcess( launch ).getTarget().getMISession();
	}
	/**
	 * Overrides the base to return the manager's current launch instead of the constructor's, so
	 * base methods such as getSwvManager and getSwvProperties act on that launch.
	 */
	public ILaunch getCurrentLaunch()
	{
		return debugManager.getCurrentLaunch();
	}
	@Override
	public boolean isTargetRunning()
	{
		if ( debugManager == null )
			return false;
		else
			return debugManager.isRunning();
	}

	@Override
	public boolean isTargetSuspended()
	{
		if ( debugManager == null )
			return false;
		else
			return debugManager.isSuspended();
	}

	protected StubCommandHandler getStubCommandHandler()
	{
		if ( debugManager == null )
			return null;
		else
			return debugManager.getStubCommandHandler();
	}

	@Override
	public IBinaryParser.IBinaryObject getBinary()
	{
		// Only CDT debug targets expose an executable; any other target, or none, yields null.
		if (this.getDebugTarget() instanceof ICDebugTarget) {
			return ((ICDebugTarget)getDebugTarget()).getExecFile();
		}
		else {
			return null;
		}
	}

	@Override
	protected char getStubLicenceInfo()
	{
		// The base class reads this character over the license result: 'r' disallows trace and 'e'
		// allows it once.
		return this.getStubCommandHandler().getExtraCapabilities();
	}

	@Override
	public void suspendTarget() throws DebugException {
		// Does nothing when the manager reports no debug target.
		if ( this.getDebugTarget() != null )
			this.getDebugTarget().suspend();
	}

	@Override
	public void resumeTarget() throws DebugException {
		if ( this.getDebugTarget() != null )
			this.getDebugTarget().resume();
		
	}
}
