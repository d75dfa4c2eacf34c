/*
 * Requests host string log entries selected by a type and either a time window or a count window,
 * and turns each non-NAK reply into a new SwvHostStringList returned by getHostStrings. The type
 * given to the constructor is kept because it decides whether the reply carries a string list or
 * only its header counts.
 */
package com.fenvavio.dsfswv.packets;

import com.fenvavio.dsfswv.Activator;
import com.fenvavio.dsfswv.views.hoststrings.SwvHostStringList;
import com.fenvavio.dsfswv.views.hoststrings.model.SwvHostStringItem;

public class SwvRequestHostStrings extends SwvPacket
{
	// Request payload: type (1) followed by a time window (2 doubles) or a count window (2 ints).
	// Reply payload: count (4), first time (8), last time (8); unless the type is AVAILABLE,
	// also strings count (4), first index (4), all flag (1), 3 padding bytes, then per string:
	// time (8), item type (1), color (1), reg (1), index (1), null-terminated text.

	public static final byte AVAILABLE = 0;
	public static final byte ALL = 1; 
	public static final byte TIME_WINDOW = (byte) 2; 
	public static final byte COUNT_WINDOW = 3; 
	public static final byte CLEAR = 4;
	/**
	 * 1 type byte plus two 8-byte doubles is 17; 1 type byte plus two 4-byte ints is 9.
	 */
	private static final int LENGTH_WITH_TIME = 17;
	private static final int LENGTH_WITH_COUNT = 9;

	public SwvHostStringList hsHeader;
	public int type;

	public SwvRequestHostStrings(byte type, double first_time, double last_time)
	{
		super(SwvPacket.RequestHostStrings);
		byte[] payload = getPayload(LENGTH_WITH_TIME);
		int cur = 0;
		payload[cur++] = type;
		// The type is also kept in a field because handleReplyPayload reads it to skip the string
		// list for AVAILABLE.
		this.type = type;
		cur += double2bytes(first_time, payload, cur);
		cur += double2bytes(last_time, payload, cur);
	}

	public SwvRequestHostStrings(byte type, int last_N_items, int last_N_strings)
	{
		super(SwvPacket.RequestHostStrings);
		byte[] payload = getPayload(LENGTH_WITH_COUNT);
		int cur = 0;
		payload[cur++] = type;
		this.type = type;
		cur += int2bytes(last_N_items, payload, cur);
		cur += int2bytes(last_N_strings, payload, cur);
	}

	@Override
	protected void formatPayload(StringBuilder sb, byte[] data, int start, int length)
	{
		formatBuffer(sb, data, start, length);
	}
	
	public SwvHostStringList getHostStrings()
	{
		return hsHeader;
	}

	/**
	 * The raw reply is traced first, NAK included. Each non-NAK reply replaces hsHeader, and any
	 * exception during parsing is reported, leaving the list with the entries read so far; the
	 * result is always 0.
	 */
	@Override
	protected int handleReplyPayload(boolean nak, byte[] data, int start, int length) {
		StringBuilder sb = new StringBuilder();
		sb.append("reply:"); //$NON-NLS-1$
		formatBuffer(sb, data, start, length);
		Activator.getDefault().trace(sb.toString());
		int result = 0;
		try {
			if (nak == false)
			{
				hsHeader = new SwvHostStringList();
				hsHeader.initialize();
				int cur = start;
				hsHeader.count = bytes2int(data, cur);
				cur += 4;
				hsHeader.first_time = bytes2double(data, cur);
				cur += 8;
				hsHeader.last_time = bytes2double(data, cur);
				cur += 8;
				if (type != AVAILABLE)
				{
					hsHeader.strings_count = bytes2int(data, cur);
					cur += 4;
					hsHeader.first_index = bytes2int(data, cur);
					cur += 4;
					byte b = data[cur++];
					// The byte is signed, so only values 1–127 count as true.
					hsHeader.returned_all = b > 0;
					// Skips three padding bytes after the flag before the per-string records.
					cur += 3;
					for (int i = 0; i < hsHeader.strings_count; i++) {
						// A record needs 12 fixed bytes (8 for time, 4 single bytes) plus at least
						// a terminator, so the loop stops once fewer than 13 bytes remain in data,
						// and the list can end up with fewer items than strings_count.
						if (cur + 12 >= data.length)
						{
							break;
						}
						SwvHostStringItem item = hsHeader.newDataItem();
						item.time = bytes2double(data, cur);
						cur += 8;
						item.type = data[cur++];
						item.color = data[cur++];
						item.reg = data[cur++];
						item.index = data[cur++];
						item.text = bytes2String(data, cur);
						// Moves past the text and its zero byte: "abc" advances cur by 4.
						cur += item.text.length()+1;
					}
				}
			}
		} catch (Exception e) {
			Activator.getDefault().reportException(e);
		}
		return result;
	}

}
