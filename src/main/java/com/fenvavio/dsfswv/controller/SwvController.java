package com.fenvavio.dsfswv.controller;

import com.fenvavio.dsfdebug.dsf.services.StubSwvService;
import com.fenvavio.dsfswv.Activator;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugTarget;

/**
 * SwvController is a factory class for Targets (e.g. active Debug Sessions).
 * It creates and saves one target per debug launch.
 */
public class SwvController {

	/**
	 * volatile together with the re-check in makeNewDefault ensures that only one instance is ever
	 * published.
	 */
	private static volatile SwvController instance;
	private Map<ILaunch, AbstractSwvTarget> targetMap = new HashMap<ILaunch, AbstractSwvTarget>();

	protected AbstractSwvTarget activeTarget;
	ILaunch fCurrentLaunch;

	private SwvController() {
	}

	/**
	 * Get the Controller for use in the SWV ui.
	 *
	 * @return the Controller
	 */
	public static SwvController getDefault() {
		// Unlocked fast path; makeNewDefault checks again under the class lock.
		if (instance == null) {
			makeNewDefault();
		}
		return instance;
	}

	private static synchronized void makeNewDefault() {
		if (instance == null) {
			instance = new SwvController();
		}
	}

	/**
	 * Returns the Target for the launch of the given debug context, creating and caching it
	 * when a SWV service is available for that context.
	 *
	 * @param adaptable
	 * @return target for adaptable, null if adaptable is null or no SWV service is found for it.
	 */
	public synchronized AbstractSwvTarget getTarget(IAdaptable adaptable) {
		if (adaptable == null) {
			return null;
		}

		ILaunch launch = getLaunchFromDebugContext(adaptable);

		// One target per launch. HashMap allows a null key, so contexts without a launch share one
		// entry.
		if (targetMap.containsKey(launch)) {
			return targetMap.get(launch);
		}

		IDebugTarget d = adaptable.getAdapter(IDebugTarget.class);

		IDMContext context = adaptable.getAdapter(IDMContext.class);

		StubSwvService service = null;

		service = findService(adaptable);

		// Nothing is cached when no service is found, so later calls try again.
		if (service != null) {
			DsfSwvTarget target = new DsfSwvTarget(service, launch, context);
			targetMap.put(launch, target);

			return target;
		}

		// No SWV service for this context yet.
		return null;
	}

	private ILaunch getLaunchFromDebugContext(IAdaptable adaptable) {
		return adaptable.getAdapter(ILaunch.class);
	}

	protected StubSwvService findService(IAdaptable adaptable) {

		if (adaptable == null) {
			return null;
		}

		StubSwvService service = null;

		// convert the IAdaptable into an IDMContext
		IDMContext context = adaptable.getAdapter(IDMContext.class);

		if (context == null) {
			return null;
		}

		DsfServicesTracker tracker = new DsfServicesTracker(Activator.getDefault().getBundle().getBundleContext(),
				context.getSessionId());

		service = tracker.getService(StubSwvService.class);

		// The service reference is returned after the tracker is disposed.
		tracker.dispose();

		return service;
	}
}
