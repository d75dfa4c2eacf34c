package com.fenvavio.dsfswv.packets;

/**
 * InitializationRequest Packet class.
 */
public class SwvInitializationRequest extends SwvPacket
{
	String baud;				/* the reported baud rate */

	/**
	 * Creates the outgoing InitializationRequest request.
	 */
	public SwvInitializationRequest()
	{
		super(SwvPacket.InitializationRequest);

		// The payload description is shown in decimal.
		formatRadix = 10;
	}

	/**
	 * Format the payload for the request.
	 * <p>
	 * @param show StringBuider to contain the description of the request packet payload.
	 * @param data The payload of the request packet.
	 * @param offset Offset into the payload data.
	 * @param length Length of data in the payload.
	 */
	@Override
	protected void formatPayload(StringBuilder show, byte[] data, int offset, int length)
	{
		// This shows the parsed reply fields, not the request bytes. Both fields are null until a
		// reply arrives.
		formatString(show, "init", init);
		formatString(show, "baud", baud);
	}

	/* the reported init message */
	String init;

	/*
	 * This handles a reply received from the remote end and reads the
	 * init message and baud rate from it.
	 *
	 * @return Zero if the packet was retired successfully. Non-zero if not.
	 */
	@Override
	protected int handleReplyPayload(boolean error, byte[] buffer, int offset, int length)
	{
		// Fixed reply layout: an 11-byte init message, then a 5-byte baud field, both decoded with
		// the platform default charset. At least 16 bytes must follow offset.
		init = new String(buffer, offset, 11);
		baud = new String(buffer, offset+11, 5);

		return 0;
	}
}
