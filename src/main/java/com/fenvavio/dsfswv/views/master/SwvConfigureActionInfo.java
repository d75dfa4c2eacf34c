/*
 * Copies a view part item's name, image and part into one Configure menu entry, and adds a checked
 * flag for the entry whose trace is configured.
 */
package com.fenvavio.dsfswv.views.master;

import com.fenvavio.dsfswv.Activator;
import com.fenvavio.dsfswv.views.helpers.AbstractSwvViewPart;
import com.fenvavio.dsfswv.views.helpers.SwvViewPartItem;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Wrapper for a view part item listed in the Configure menu
 */
public class SwvConfigureActionInfo {

	private SwvViewPartItem item;
	String text;
	String tip;
	ImageDescriptor image;
	/**
	 * Starts false and is set by the menu entry when selected.
	 */
	boolean checked;
	AbstractSwvViewPart part;

	SwvConfigureActionInfo(SwvViewPartItem item) {
		this.item = item;
		this.text = item.getName();
		this.tip = text;
		// The image is resolved through the plugin activator from the item's image name, once, at
		// construction.
		image = Activator.getDefault().getImageDescriptor(item.getImageName());
		checked = false;
		part = item.getPart();
	}

	public SwvViewPartItem getItem() {
		return item;
	}

	public AbstractSwvViewPart getPart() {
		return part;
	}
}
