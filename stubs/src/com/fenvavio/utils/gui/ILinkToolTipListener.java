/* Stand-in for the maker's general utility plug-in (not available from any registry): told when a link in a
 * LinkToolTip is clicked. */
package com.fenvavio.utils.gui;

/**
 * Listener of {@link LinkToolTip}.
 */
public interface ILinkToolTipListener
{
	/**
	 * @param link the clicked link's href, or its text when it has none
	 */
	void linkSelected(String link);
}
