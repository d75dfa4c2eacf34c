package com.fenvavio.dsfswv.controller;

import com.fenvavio.dsfswv.views.helpers.AbstractSwvViewPart;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the open SWV views, each at most once, in registration order. Lookups by class return the
 * first registered view that is an instance of it.
 */
public class SwvViewRegistry {
	// ----- [ CLASS FIELDS ] -----

	/** The currently registered SWV views */
	private ArrayList<AbstractSwvViewPart> swvViewPartList = new ArrayList<AbstractSwvViewPart>();

	// ----- [ CLASS METHODS ] -----

	/**
	 * Notify registered SWV views of SWV Configuration changes
	 * 
	 * @param excludeView
	 *            SWV View to exclude from notification
	 */
	public void notifyConfigureChange(AbstractSwvViewPart excludeView) {
		// An explicit iterator is used so disposed views can be dropped during the walk. A
		// for-each loop would throw ConcurrentModificationException on remove.
		for (Iterator<AbstractSwvViewPart> iterator = swvViewPartList.iterator(); iterator.hasNext();) {
			AbstractSwvViewPart swvViewPart = iterator.next();
			// Notify only if not the given View
			if (!swvViewPart.equals(excludeView)) {
				// Need to handle cases where a registered View may have been closed
				if (swvViewPart.isDisposed()) {
					iterator.remove();
				} else {
					// The originating view is passed on to every receiver.
					swvViewPart.configureChange(excludeView);
				}
			}
		}
	}

	/**
	 * Return the configured state for a given SWV View
	 * 
	 * @param theViewClass
	 *            Class of the SWV View to query
	 */
	public boolean isConfigured(Class<?> theViewClass) {
		// Only the first view that is an instance of the class is consulted. With no match the
		// result is false.
		for (int idx = 0; idx < swvViewPartList.size(); ++idx) {
			if (theViewClass.isInstance(swvViewPartList.get(idx))) {
				return swvViewPartList.get(idx).isConfigured();
			}
		}
		return false;
	}

	/**
	 * Return the continuous mode state for a given SWV View
	 * 
	 * @param theViewClass
	 *            Class of the SWV View to query
	 */
	public boolean isContinuous(Class<?> theViewClass) {
		for (int idx = 0; idx < swvViewPartList.size(); ++idx) {
			if (theViewClass.isInstance(swvViewPartList.get(idx))) {
				return swvViewPartList.get(idx).isContinuous();
			}
		}
		return false;
	}

	/**
	 * Get the SWV View Part for a specified Class
	 * 
	 * @param theViewClass
	 *            Class of SWV View to retrieve
	 * @return The SWV View (or null if not registered)
	 */
	public AbstractSwvViewPart getViewPart(Class<?> theViewClass) {
		for (int idx = 0; idx < swvViewPartList.size(); ++idx) {
			if (theViewClass.isInstance(swvViewPartList.get(idx))) {
				return swvViewPartList.get(idx);
			}
		}
		return null;
	}

	/**
	 * Register a given SWV View with the registry
	 * 
	 * @param theViewPart
	 *            The SWV View to register
	 */
	public void registerSwvViewPart(AbstractSwvViewPart theViewPart) {
		// Duplicate registrations are ignored, so a single unregister removes the view.
		if (!swvViewPartList.contains(theViewPart)) {
			swvViewPartList.add(theViewPart);
		}
	}

	/**
	 * Unregister a given SWV View from the registry
	 * 
	 * @param theViewPart
	 *            The SWV View to unregister
	 */
	public void unregisterSwvViewPart(AbstractSwvViewPart theViewPart) {
		swvViewPartList.remove(theViewPart);
	}

	public List<AbstractSwvViewPart> getViews() {
		return swvViewPartList;
	}
}
