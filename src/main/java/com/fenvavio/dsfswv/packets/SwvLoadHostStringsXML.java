package com.fenvavio.dsfswv.packets;

/**
 * LoadHostStringsXML Packet class.
 *
 */
public class SwvLoadHostStringsXML extends SwvPacket
{
	/** Function codes.*/
	public final static byte FnGetCurrentFiles = (byte)0;
	public final static byte FnLoadFile = (byte)1;
	public final static byte FnUnloadFile = (byte)2;
	/**
	 * With FnUnloadAll the payload is that one byte.
	 */
	public final static byte FnUnloadAll = (byte)3;		// sends only the function code

	/**
	 * "output_rules" values.
	 */
	public final static byte DEFINED_OUTPUT_RULES = (byte)0;
	/**
	 * Passed as output_rules in the second payload byte.
	 */
	public final static byte OVERRIDE_OUTPUT_RULES  = (byte)1;

	/*
	** Fixed payload length of the LoadHostStringsXML request.
	*/
	private final static int PayloadFixedLength = 1 + 1 + 3 + 4;	// function + output_rules + reserved

	/** The fields of the reply. */
	public int itm_map = 0;	// bits set give which itm_map values will turn on this stream.
	public int itm_map2 = 0;	// bits set give which itm_map values will turn on this stream continued.
	public byte loaded = 0;	// number of paths in the filter list.
	public byte output_rules = 0;	// output rules reported by the backend.
	public String[] xmlFile;	// the fully qualified path to the xml file with the ITM output descriptions..
	public String[] toHostId;

	/**
	 * Creates the outgoing LoadHostStringsXML request.
	 *
	 * @param function Function code.
	 */
	public SwvLoadHostStringsXML(byte function)
	{
		// Every string is null. Each one still costs a terminator byte, so for any function except
		// FnUnloadAll the payload is 9 + 4 = 13 bytes.
		this(function, DEFINED_OUTPUT_RULES, null, null, null, null);
	}

	/**
	 * Creates the outgoing LoadHostStringsXML request.
	 *
	 * @param function Function code.
	 * @param output_rules Output rules, DEFINED_OUTPUT_RULES or OVERRIDE_OUTPUT_RULES.
	 * @param hostExe_out1 First string field, may be null.
	 * @param outputXml_out1 Second string field, may be null.
	 * @param hostExe_out2 Third string field, may be null.
	 * @param outputXml_out2 Fourth string field, may be null.
	 */
	public SwvLoadHostStringsXML(byte function, byte output_rules, String hostExe_out1, String outputXml_out1,
									String hostExe_out2, String outputXml_out2)
	{
		super(SwvPacket.LoadHostStringsXML);

		int length = PayloadFixedLength;

		int pos = 0;		// count up to total length, pos++;

		// FnUnloadAll gets a 1-byte payload. Every other code gets the 9-byte header plus four
		// strings.
		switch (function)
		{
		case FnUnloadAll:	// no fields required
			byte[] noffset_data = getPayload(1);
			noffset_data[pos++] = function;
			break;
		default:
			// For example, "a.exe", "b.xml", null, null gives 9 + 6 + 6 + 1 + 1 = 23 bytes.
			length += length(hostExe_out1) + length(outputXml_out1)
					+ length(hostExe_out2) + length(outputXml_out2);

			byte[] offset_data = getPayload(length);
			offset_data[pos++] = function;
			offset_data[pos++] = output_rules;
			pos += 3;	// skip reserved bytes
			pos += 4;	// skip reserved int
			// The strings go in the order hostExe_out1, outputXml_out1, hostExe_out2,
			// outputXml_out2, each with its terminator.
			pos += string2bytes(hostExe_out1, offset_data, pos);
			pos += string2bytes(outputXml_out1, offset_data, pos);
			pos += string2bytes(hostExe_out2, offset_data, pos);
			pos += string2bytes(outputXml_out2, offset_data, pos);

			break;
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
		format(show, "loaded", loaded);
		format(show, "output_rules", output_rules);
		// Before a reply loaded is 0, so the null xmlFile array is never indexed.
		for (int i = 0; i < loaded; i++)
		{
			formatString(show, "xmlFile[" + i + "]", xmlFile[i]);
		}
	}

	@Override
	protected int handleReplyPayload(boolean error, byte[] data, int offset, int length)
	{
		int pos = offset;

		loaded = data[pos++];
		output_rules = data[pos++];
		// After loaded and output_rules come 7 reserved bytes. That puts itm_map at offset+9,
		// itm_map2 at offset+13, a reserved int at offset+17, and the strings from offset+21.
		pos += 7;			/* skip reserved bytes */
		itm_map = bytes2int(data, pos);
		pos += 4;
		itm_map2 = bytes2int(data, pos);
		pos += 4;
		pos += 4;			/* skip reserved int */
		xmlFile = new String[loaded];
		toHostId = new String[loaded];

		for (int i = 0; i < loaded; i++)
		{
			// Each entry is a pair: an XML file name, then its toHostId, each followed by a
			// terminator byte.
			xmlFile[i] = bytes2String(data, pos);
			pos += xmlFile[i].length() + 1;
			toHostId[i] = bytes2String(data, pos);
			pos += toHostId[i].length() + 1;
		}

		return 0;
	}

	// ------------------------------------------------------------
	// Encoded length of a string field, including its terminator.
	private int length(String value)
	{
		// A null string counts as just its terminator. For example, null gives 1 and "abc" gives
		// 4.
		int ret = 1;
		if (value != null) ret += value.length();
		return ret;
	}
}
