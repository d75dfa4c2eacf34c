package com.fenvavio.dsfswv.packets;

/**
 * The Class SwvResetIntStatistics.
 */
public class SwvResetIntStatistics extends AbstractSwvGenericReset {
	/**
	 * Instantiates a new swv reset int statistics.
	 */
	public SwvResetIntStatistics() {
		// Code 11 is all this reset adds to AbstractSwvGenericReset.
		super(SwvPacket.ResetIntStatistics);
	}
}
