/* Stand-in for CDT's org.eclipse.cdt.dsf.service.IDsfService (CDT is not served by any registry): a service of a DSF session. */
package org.eclipse.cdt.dsf.service;

import org.eclipse.cdt.dsf.concurrent.DsfExecutor;

/**
 * A service registered in a DSF session; it is called on the session's executor.
 */
public interface IDsfService {

	DsfExecutor getExecutor();

	DsfSession getSession();
}
