/*
 * Declares what a host gives SWV view parts: the current launch and debug target, with the MI
 * session, command factory, program name and project looked up per launch, plus suspended,
 * running, paused and connected state checks. It also configures or unconfigures tracing for a
 * view and starts or stops a refresh timer per listener at a given interval.
 */
package com.fenvavio.dsfswv.views.helpers;

import com.fenvavio.dsfswv.controller.SwvManager;
import com.fenvavio.dsfswv.views.master.ISwvTimerListener;

import org.eclipse.cdt.debug.mi.core.MISession;
import org.eclipse.cdt.debug.mi.core.command.CommandFactory;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugTarget;

/**
 * Methods taking an ILaunch resolve their result from that launch, while getDebugTarget and
 * getCurrentLaunch take no argument.
 */
public interface AbstractSwvViewParent
{
	ILaunch getCurrentLaunch();
	
	IPath getLocation();
	
	boolean isPaused();

	SwvProperties getSwvProperties();
		
	boolean commonConfigure(int configureType, SwvProperties props, AbstractSwvViewPart viewPart);
	
	boolean commonUnconfigure(int configureType);

	boolean canConfigure(int type, AbstractSwvViewPart viewPart);

	boolean isTargetSuspended();

	boolean isTargetRunning();

	void startTimer(ISwvTimerListener listener, boolean force, int swvInterval);

	void stopTimer(ISwvTimerListener listener);

	boolean isSwvConnected();

	CommandFactory getCommandFactory(ILaunch currentLaunch);

	String getProgramName(ILaunch currentLaunch);

	MISession getMISession(ILaunch currentLaunch);
	
	SwvManager getSwvManager();

	IProject getProject(ILaunch currentLaunch);

	IDebugTarget getDebugTarget();

	boolean isTimerRunning();
}
