package com.fenvavio.dsfswv.packets;

/*
 * FindSymbolsByAddress Packet class.
 */
public class SwvFindSymbolsByAddress extends AbstractSwvFindSymbols
{
	/*
	 * Match mode: exact address match.
	 */
	public final static byte EXACT = (byte)0;

	/*
	 * Match mode: address range match.
	 */
	public final static byte RANGE = (byte)1;

	/**
	 * Creates the outgoing request
	 *
	 * @param match Match mode, EXACT or RANGE.
	 * @param maximum The greatest number of symbols we are to return.
	 * @param address Target address to look up.
	 */
	public SwvFindSymbolsByAddress(byte match, short maximum, int address)
	{
		// A single address is sent as a one-element array, so the payload is 8 bytes.
		this(match, maximum, new int[] {address});
	}

	/**
	 * Creates the packet.
	 *
	 * @param match Match mode, EXACT or RANGE.
	 * @param maximum The greatest number of symbols we are to return.
	 * @param address Target addresses to look up.
	 */
	public SwvFindSymbolsByAddress(byte match, short maximum, int[] address)
	{
		super(SwvPacket.FindSymbolsByAddress);

		// Get the buffer to build the packet into.
		byte data[] = getPayload(FIXED_LENGTH + (address.length * SIZEOF_INT));

		// The payload is match (1), maximum (2) and count (1), then 4 bytes per address. For
		// example, three addresses take 4 + 12 = 16 bytes.
		int pos = 0;

		// The rest of the fields are in network order...
		data[pos++] = match;
		pos += short2bytes(maximum, data, pos);
		// The address count is sent as one byte. Arrays longer than 255 send only the low 8 bits
		// of the length, while the buffer still holds every address.
		data[pos++] = (byte)address.length;

		for (int i = 0; i < address.length; i++)
		{
			pos += int2bytes(address[i], data, pos);
		}
	}

	// -------------------------------------------------------------------------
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
		formatBuffer(show, data, offset, length);
	}

	/*
	 * This handles a reply received for this request. It does not
	 * actually do anything.
	 *
	 * @return Zero if the packet was retired successfully.
	 */
	@Override
    protected int handleReplyPayload(boolean error, byte[] buffer, int offset, int length)
	{
		int pos = offset;

		// The count is read unsigned, 0 to 255.
		int count = buffer[pos++] & 0xFF;

		for (int i = 0; i < count; i++)
		{
		}

		return 0;
	}
}
