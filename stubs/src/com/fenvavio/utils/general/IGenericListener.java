/* Stand-in for the maker's general utility plug-in (not available from any registry): the listener a gadget
 * notifies when its value changes. */
package com.fenvavio.utils.general;

/**
 * Receives events from a gadget (see {@link com.fenvavio.utils.dialogs.GadgetData#addListener(IGenericListener)}).
 */
public interface IGenericListener
{
	/**
	 * Called when something happened at the source.
	 *
	 * @param eventCode the SWT event type, <code>SWT.Modify</code> when a gadget's value changed
	 * @param data the source of the event (the gadget)
	 */
	void eventHappened(int eventCode, Object data);
}
