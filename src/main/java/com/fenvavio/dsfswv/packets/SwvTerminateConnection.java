/*
 * Builds a one-byte request that ends the connection, with STOP_COLLECTING as its payload; the
 * reply is ignored and nothing of the payload is formatted.
 */
package com.fenvavio.dsfswv.packets;

public class SwvTerminateConnection extends SwvPacket {
	private static final int LENGTH=1;
	public static final byte STOP_COLLECTING = 0;
	public static final byte CONTINUE_COLLECTING = 1;

	public SwvTerminateConnection() {
		super(SwvPacket.TerminateConnection);
		byte[] buffer=getPayload(LENGTH);
		buffer[0] = STOP_COLLECTING;
	}
	@Override
	protected void formatPayload(StringBuilder sb, byte[] buf, int offset, final int length) {
	}
	@Override
	protected int handleReplyPayload(boolean nak, byte[] buf, int offset, final int length) {
		return 0;
	}
}
