/* Stand-in for CDT's org.eclipse.cdt.dsf.datamodel.IDMContext (CDT is not served by any registry): a handle on an object of a DSF session's data model. */
package org.eclipse.cdt.dsf.datamodel;

import org.eclipse.core.runtime.IAdaptable;

/**
 * A data model context: it belongs to one session and may have parent contexts.
 */
public interface IDMContext extends IAdaptable {

	String getSessionId();

	IDMContext[] getParents();
}
