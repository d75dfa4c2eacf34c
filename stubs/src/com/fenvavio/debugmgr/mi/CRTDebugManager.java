/* Stand-in for the maker's com.fenvavio.debugmgr.mi.CRTDebugManager (the maker's plug-ins are served by no registry): the manager of the legacy CDI debugger, which has no launch here. */
package com.fenvavio.debugmgr.mi;

import com.fenvavio.debugmgr.debug.ICRTDebugListener;

import org.eclipse.cdt.debug.mi.core.GDBProcess;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugTarget;

/**
 * The CDI debug manager. No CDI launch exists with the stand-ins, so it reports none.
 */
public class CRTDebugManager {

	private static final CRTDebugManager DEFAULT = new CRTDebugManager();

	private final StubCommandHandler fStubCommandHandler = new StubCommandHandler();

	private CRTDebugManager() {
	}

	public static CRTDebugManager getDefault() {
		return DEFAULT;
	}

	/**
	 * Does nothing: with no CDI launch there are no events to tell.
	 */
	public void addListener(ICRTDebugListener listener) {
	}

	public boolean isSwvRunning() {
		return false;
	}

	/**
	 * @return null: no CDI launch
	 */
	public ILaunch getCurrentLaunch() {
		return null;
	}

	/**
	 * @return null: no CDI launch
	 */
	public IDebugTarget getDebugTarget() {
		return null;
	}

	/**
	 * @return null: no CDI launch
	 */
	public GDBProcess getGdbProcess(ILaunch launch) {
		return null;
	}

	public StubCommandHandler getStubCommandHandler() {
		return fStubCommandHandler;
	}

	public boolean isRunning() {
		return false;
	}

	public boolean isSuspended() {
		return false;
	}
}
