/*
 * Feeds the performance counter table with the counters of the last SwvProfileDataGroup set as
 * viewer input, and an empty array before any group is set.
 */
package com.fenvavio.dsfswv.views.profile;

import com.fenvavio.dsfswv.views.profile.model.SwvProfileDataGroup;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class SwvPerfCounterContentProvider implements IStructuredContentProvider {
	SwvProfileDataGroup group;

	@Override
	public void dispose() {
	}

	@Override
	public Object[] getElements(Object element) {
		if (group != null) {
			// The counters come from the stored group, not from the element argument.
			return group.performanceCounters;
		}
		return new Object[0];
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// Input of any other type, including null, leaves the previous group in place.
		if (newInput instanceof SwvProfileDataGroup) {
			this.group = (SwvProfileDataGroup)newInput;
		}
	}
}
