package com.fenvavio.dsfswv.packets;

import com.fenvavio.dsfswv.packets.replies.SwvSymbolInfo;

/**
 * FindSymbolsByName Packet class.
 */
public class SwvFindSymbolsByName extends AbstractSwvFindSymbols
{
	/** The name must be an exact match. */
	public final static byte EXACT = (byte)0;		/* exact match of symbol names */

	/** The name is a glob pattern. */
	public final static byte PARTIAL = (byte)1;		/* shell-style glob patterns */

	/* Reply value */
	SwvSymbolInfo[] info;			/* array of returned symbol information */

	/**
	 * Creates the outgoing FindSymbolsByName request.
	 *
	 * @param match Only accept exact symbol name matches.
	 * @param maximum The greatest number of symbols we are to return.
	 * @param name Symbol name or wild card pattern to match.
	 */
	public SwvFindSymbolsByName(byte match, short maximum, String name)
	{
		this(match, maximum, new String[] {name});
	}

	/**
	 * Creates the outgoing FindSymbolsByName request.
	 *
	 * @param match Only accept exact symbol name matches.
	 * @param maximum The greatest number of symbols we are to return.
	 * @param pattern Array of symbol names or wild card patterns to match.
	 */
	public SwvFindSymbolsByName(byte match, short maximum, String[] pattern)
	{
		super(SwvPacket.FindSymbolsByName);

		// Determine how much data there is to send.
		int pos = 0;
		// Each pattern takes its length plus one terminator byte. For example, "foo" and "ab" give
		// 4 + 3 = 7, and with the 4-byte header the payload is 11 bytes.
		int length = 0;
		for (int i = 0; i < pattern.length; i++)
		{
			length += pattern[i].length() + 1;
		}

		// Get the packet data buffer
		byte[] data = getPayload(FIXED_LENGTH + length);

		// The rest of the fields are in network order...
		data[pos++] = match;
		pos += short2bytes(maximum, data, pos);
		// The pattern count is one byte, so only the low 8 bits of the array length are sent.
		data[pos++] = (byte)pattern.length;
		for (int i = 0; i < pattern.length; i++)
		{
			pos += string2bytes(pattern[i], data, pos);
		}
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
		formatBuffer(show, data, offset, length);
	}

	/**
	 * Get the symbol information array from a SwvFindSymbolsByName request.
	 * <p>
	 * @return The symbol Info array from a SwvFindSymbolsByName request.
	 */
	public SwvSymbolInfo[] getSymbolAllInfo()
	{
		// Returns the stored array itself. It is null until a reply is parsed, and single entries
		// may be null.
		return info;
	}

	/**
	 * Get the first symbol information entry from a SwvFindSymbolsByName request.
	 * <p>
	 * @return The first symbol Info from a SwvFindSymbolsByName request, or null if there is none.
	 */
	public SwvSymbolInfo getSymbolInfo()
	{
		// Returns null both before a reply and when the reply listed no symbols.
		if ((info != null) && (info.length > 0))
		{
			return info[0];
		}

		return null;
	}

	/*
	 * This handles a reply received for this request and parses the
	 * returned symbol information.
	 *
	 * @return Zero if the packet was retired successfully.
	 */
	@Override
    protected int handleReplyPayload(boolean error, byte[] data, int offset, int length)
	{
		int pos = offset;

		// The count is read unsigned and followed by 3 reserved bytes, so the first entry starts 4
		// bytes after offset.
		int count = data[pos++] & 0xFF;
		pos += 3;				/* skip reserved bytes */

		info = new SwvSymbolInfo[count];
		for (int i = 0; i < count; i++)
		{
			try
			{
				info[i] = new SwvSymbolInfo();
				info[i].type = bytes2short(data, pos);
				if (info[i].type != 0)
				{
					pos += 2;
					info[i].address = bytes2int(data, pos);
					pos += 4;
					info[i].size = bytes2short(data, pos);
					pos += 2;
					info[i].name = bytes2String(data, pos);
					// Skips the name and its terminator byte.
					pos += info[i].name.length() + 1;
				}
			}
			catch(Exception x)
			{
				// An entry that fails to parse is left null; the rest of the array is still filled
				// in.
				info[i] = null;
			}
		}
		return 0;
	}
}
