package com.fenvavio.dsfswv.packets;

/**
 * The Class SwvResetHostStrings.
 */
public class SwvResetHostStrings extends AbstractSwvGenericReset {
	/**
	 * Instantiates a new swv reset host strings.
	 */
	public SwvResetHostStrings() {
		// Of these reset packets, only the code passed to the superclass differs.
		super(SwvPacket.ResetHostStringLog);
	}
}
