/* Stand-in for the maker's general utility plug-in (not available from any registry): checks a gadget
 * dialog's values when OK is pressed. */
package com.fenvavio.utils.dialogs;

/**
 * Validates the values of a {@link GadgetDialog} (see {@link GadgetDialog#addValidator(IGadgetValidator)}).
 */
public interface IGadgetValidator
{
	/**
	 * @param data the dialog's gadgets, with the values entered
	 * @return <code>null</code> when the values are acceptable, otherwise the error text to show
	 */
	String validate(GadgetData[] data);
}
