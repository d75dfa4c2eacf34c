/* Stand-in for CDT's org.eclipse.cdt.dsf.mi.service.MIRunControl (CDT is not served by any registry): base of the run control of an MI session. */
package org.eclipse.cdt.dsf.mi.service;

import org.eclipse.cdt.dsf.debug.service.IRunControl;
import org.eclipse.cdt.dsf.service.AbstractDsfService;
import org.eclipse.cdt.dsf.service.DsfSession;

/**
 * Run control of an MI debug session.
 */
public abstract class MIRunControl extends AbstractDsfService implements IRunControl {

	protected MIRunControl(DsfSession session) {
		super(session);
	}
}
