/* Stand-in for CDT's org.eclipse.cdt.debug.core.model.ICThread (CDT is not served by any registry). */
package org.eclipse.cdt.debug.core.model;

import org.eclipse.debug.core.model.IThread;

public interface ICThread extends IThread
{
}
