package com.fenvavio.dsfswv.packets;

public class SwvReadMemory extends SwvPacket
{

	// Request payload: access flags (1), address (4), access size (1), item count (2).
	// Reply payload: status (1); on status 0 an item count (2) followed by the data,
	// otherwise an error message.

	private static final int LENGTH = 8; 
	public static final byte READ_SAFE = 0;
	public static final byte READ_ANY = 1;
	
	byte sizeof;
	byte status;
	byte[] bytes; 
	String message;

	/**
	 * type is the size of one item in bytes, and the reply data length is item count times type.
	 * The access flag sent is always READ_ANY.
	 */
	public SwvReadMemory(int address, byte type, short numberOfItems)
	{
		super(SwvPacket.ReadMemory);
		byte[] payload = getPayload(LENGTH);
		int index = 0;
		payload[index++] = READ_ANY; 
		index += int2bytes(address, payload, index);

		payload[index++] = type; 
		sizeof = type;
		index += short2bytes(numberOfItems, payload, index);
	}

	@Override
	protected void formatPayload(StringBuilder sb, byte[] data, int start, int length)
	{
		formatBuffer(sb, data, start, length);
	}

	public byte[] getBytes()
	{
		return bytes;
	}

	public String getMessage()
	{
		return message;
	}

	public byte getStatus()
	{
		return status;
	}

	@Override
	protected int handleReplyPayload(boolean nak, byte[] data, int start, int len)
	{
		int cur = start;

		// The status byte is read even for a NAK reply.
		status = data[cur++];
		if (status == 0)
		{
			// A count of 4 with sizeof 2 gives 8 bytes, clipped to what remains in data.
			int length = (0xFFFF & bytes2short(data, cur)) * sizeof;
			cur += 2;
			length = Math.max(0, Math.min(length, data.length - cur));
			bytes = new byte[length];
			for (int i=0; i<length; i++)
			{
				bytes[i] = data[cur++];
			}
		}
		else
		{
			// The message starts one byte after the status.
			message = bytes2String(data, cur+1);
		}
		return 0;
	}

}
