/*
 * Labels a performance counter cell by column type: type 0 shows the counter's name, and any other
 * type shows its formatted value. The tooltip is the counter's tip. Elements that are not counters
 * get null.
 */
package com.fenvavio.dsfswv.views.profile;

import com.fenvavio.dsfswv.views.profile.model.SwvProfileDataGroup.SwvPerfCounter;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class SwvPerfCounterLabelProvider extends ColumnLabelProvider {
	private int type;

	public SwvPerfCounterLabelProvider(int type) {
		this.type = type;
	}

	@Override
	public String getText(Object element) {
		String text = null;
		if (element instanceof SwvPerfCounter) {
			SwvPerfCounter counter = (SwvPerfCounter)element;
			text = (type == 0 /* NAME */) ? counter.name : counter.format();
		}
		return text;
	}

	@Override
	public String getToolTipText(Object element) {
		String text = null;
		if (element instanceof SwvPerfCounter) {
			text = ((SwvPerfCounter)element).tip;
		}
		return text;
	}

	public int getType() {
		return type;
	}
}
