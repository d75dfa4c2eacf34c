/* Stand-in for CDT's org.eclipse.cdt.dsf.service.DsfSession (CDT is not served by any registry): a debug session with its executor, services and event listeners. */
package org.eclipse.cdt.dsf.service;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Filter;

/**
 * A DSF session: an id, an executor, the services registered in it and the listeners of its
 * events.
 */
public class DsfSession {

	/**
	 * Told about every session that ends.
	 */
	public interface SessionEndedListener {
		void sessionEnded(DsfSession session);
	}

	private static final AtomicInteger fgSessionIdCounter = new AtomicInteger();
	private static final Map<String, DsfSession> fgActiveSessions = new ConcurrentHashMap<>();
	private static final List<SessionEndedListener> fgSessionEndedListeners = new CopyOnWriteArrayList<>();

	private final String fId;
	private final DsfExecutor fExecutor;
	private final List<IDsfService> fServices = new CopyOnWriteArrayList<>();
	private final List<Object> fListeners = new CopyOnWriteArrayList<>();

	private DsfSession(String id, DsfExecutor executor) {
		fId = id;
		fExecutor = executor;
	}

	/**
	 * Starts a session with a new id.
	 */
	public static DsfSession startSession(DsfExecutor executor) {
		DsfSession session = new DsfSession(Integer.toString(fgSessionIdCounter.getAndIncrement()), executor);
		fgActiveSessions.put(session.getId(), session);
		return session;
	}

	/**
	 * Ends the session and tells every SessionEndedListener.
	 */
	public static void endSession(DsfSession session) {
		fgActiveSessions.remove(session.getId());
		for (SessionEndedListener listener : fgSessionEndedListeners) {
			listener.sessionEnded(session);
		}
	}

	/**
	 * @return the active session with that id, or null
	 */
	public static DsfSession getSession(String sessionId) {
		return sessionId == null ? null : fgActiveSessions.get(sessionId);
	}

	public static void addSessionEndedListener(SessionEndedListener listener) {
		fgSessionEndedListeners.add(listener);
	}

	public static void removeSessionEndedListener(SessionEndedListener listener) {
		fgSessionEndedListeners.remove(listener);
	}

	public String getId() {
		return fId;
	}

	public DsfExecutor getExecutor() {
		return fExecutor;
	}

	/**
	 * Registers a service so that DsfServicesTracker finds it (this stand-in's replacement for
	 * the OSGi service registry).
	 */
	public void registerService(IDsfService service) {
		fServices.add(service);
	}

	List<IDsfService> getServices() {
		return fServices;
	}

	/**
	 * Adds a listener whose @DsfServiceEventHandler methods get the session's events. The
	 * filter is not used: the events of this stand-in carry no service properties.
	 */
	public void addServiceEventListener(Object listener, Filter filter) {
		fListeners.add(listener);
	}

	public void removeServiceEventListener(Object listener) {
		fListeners.remove(listener);
	}

	/**
	 * On the session executor, calls every public @DsfServiceEventHandler method of each
	 * listener whose single parameter type accepts the event.
	 */
	public void dispatchEvent(final Object event) {
		fExecutor.execute(() -> {
			for (Object listener : fListeners) {
				for (Method method : listener.getClass().getMethods()) {
					if (method.isAnnotationPresent(DsfServiceEventHandler.class) && method.getParameterCount() == 1
							&& method.getParameterTypes()[0].isInstance(event)) {
						try {
							method.invoke(listener, event);
						} catch (InvocationTargetException e) {
							Platform.getLog(DsfSession.class).error("Event handler " + method + " failed", e.getCause()); //$NON-NLS-1$ //$NON-NLS-2$
						} catch (IllegalAccessException e) {
							Platform.getLog(DsfSession.class).error("Event handler " + method + " failed", e); //$NON-NLS-1$ //$NON-NLS-2$
						}
					}
				}
			}
		});
	}
}
