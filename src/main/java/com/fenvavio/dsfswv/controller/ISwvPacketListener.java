package com.fenvavio.dsfswv.controller;

import com.fenvavio.dsfswv.packets.SwvPacket;

/**
 * SWV interface.
 */

public interface ISwvPacketListener {
	/**
	 * A reply packet was received
	 */
	public static int REPLY_RECEIVED = 1;

	/**
	 * A packet is about to be posted
	 */
	public static int BEFORE_POST = 0;

	/**
	 * Called before a packet is posted and after its reply was received
	 *
	 * @param type
	 *            - Type of notification
	 * @param packet
	 *            - The packet that was processed
	 */
	public void snoopPacket(int type, SwvPacket packet);
}
