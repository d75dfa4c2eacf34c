package com.fenvavio.dsfswv.packets;

/**
 * The Class SwvResetSwvStatistics.
 */
public class SwvResetSwvStatistics extends AbstractSwvGenericReset {
	/**
	 * Instantiates a new swv reset swv statistics.
	 */
	public SwvResetSwvStatistics() {
		// Code 9 is all this reset adds to AbstractSwvGenericReset.
		super(SwvPacket.ResetSWVStatistics);
	}
}
