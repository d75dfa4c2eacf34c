/* Stand-in for CDT's org.eclipse.cdt.dsf.service.DsfServicesTracker (CDT is not served by any registry): finds the services of a session by type. */
package org.eclipse.cdt.dsf.service;

import org.osgi.framework.BundleContext;

/**
 * Looks up the services of one session. The services are kept by the session itself, not in
 * the OSGi service registry, so the bundle context is not used.
 */
public class DsfServicesTracker {

	private DsfSession fSession;

	public DsfServicesTracker(BundleContext bundleContext, String sessionId) {
		fSession = DsfSession.getSession(sessionId);
	}

	/**
	 * @return the first service of the session that is an instance of serviceClass, or null
	 *         (also when the session has ended or the tracker is disposed)
	 */
	public <V> V getService(Class<V> serviceClass) {
		if (fSession == null) {
			return null;
		}
		for (IDsfService service : fSession.getServices()) {
			if (serviceClass.isInstance(service)) {
				return serviceClass.cast(service);
			}
		}
		return null;
	}

	public void dispose() {
		fSession = null;
	}
}
