package com.fenvavio.dsfswv.packets;

/**
 * The Class SwvResetProfile.
 */
public class SwvResetProfile extends AbstractSwvGenericReset {
	/**
	 * Instantiates a new swv reset profile.
	 */
	public SwvResetProfile() {
		// Code 10 is all this reset adds to AbstractSwvGenericReset.
		super(SwvPacket.ResetProfile);
	}
}
