/*
 * Requests a window of the interrupt trace or OS event log and decodes the reply into the shared
 * SwvInterruptTraceAndOSEventHeader. Each constructor stores the event byte and the subcode, and
 * handleReplyPayload later uses them to decide how far to parse and how wide each delta is. The
 * reply is read in order with one cursor: a 40-byte summary, then, for window requests, a 12-byte
 * block and element_count items. Any exception while parsing is reported, and the method still
 * returns 0.
 */
package com.fenvavio.dsfswv.packets;

import com.fenvavio.dsfswv.Activator;
import com.fenvavio.dsfswv.views.canvas.model.SwvInterruptTraceAndOSEventHeader;
import com.fenvavio.dsfswv.views.canvas.model.SwvInterruptTraceAndOSEventItem;

public class SwvRequestIntTraceLogAndOSEvent extends SwvPacket {
	/**
	 * 17 bytes holds the code byte plus two 8-byte doubles; the int constructor writes only the
	 * first 9 of them.
	 */
	private static final int LENGTH=17;
	public SwvInterruptTraceAndOSEventHeader traceHeader=null;
	public int int_vs_os;
	public int type;
	
	/*
	 * Constructor
	 * [code][from,D][until,D]
	 */
	public SwvRequestIntTraceLogAndOSEvent(byte event, byte code, double from_ms,double until_ms) {
		super(event);
		this.int_vs_os = event;
		byte[] buffer=getPayload(LENGTH);
		int ptr=0;
		buffer[ptr++] = code;
		this.type = code;
		// from
		double2bytes(from_ms,buffer,ptr);
		ptr += 8;
		// until
		double2bytes(until_ms,buffer,ptr);
		ptr += 8;
	}
	/**
	 * Constructor 2
	 * [code][from,L][until,L]
	 */
	public SwvRequestIntTraceLogAndOSEvent(byte event, byte code, int from,int until) {
		super(event);
		this.int_vs_os = event;
		byte[] buffer=getPayload(LENGTH);
		int ptr=0;
		buffer[ptr++] = code;
		this.type = code;
		// from
		int2bytes(from,buffer,ptr);
		ptr += 4;
		// until
		int2bytes(until,buffer,ptr);
		ptr += 4;
	}
	// Command refers to subtype of interrupt or OS events
	public static final byte AVAILABLE = 0;
	public static final byte ALL = 1;
	public static final byte TIME_WINDOW = 2;
	public static final byte COUNT_WINDOW = 3;
	public static final byte EVLOG_WINDOW = 4;
	public static final byte SWITCH_EV_LOG = 8;
	public static final byte CLEAR = 4;
	/**
	* Format all our payload. Header has already been formatted
	* @param sb
	* @param buf
	* @param offset
	* @param length
	*/
	@Override
	protected void formatPayload(StringBuilder sb, byte[] buf, int offset, final int length) {
		// Trace output shows at most the first 16 payload bytes.
		int adjustedLength = Math.min(16, length);
		formatBuffer(sb, buf, offset, adjustedLength);
	}
	public SwvInterruptTraceAndOSEventHeader getHeader()
	{
		return this.traceHeader;
	}
	/**
	 * Save the data
	 */
	@Override
	protected int handleReplyPayload(boolean nak, byte[] buf, int offset, int retBufferLength)
	{
		try {
			if (!nak) {
				traceHeader = SwvInterruptTraceAndOSEventHeader.getDefault();
				traceHeader.initialize();
				int ptr = offset;
				traceHeader.count_el= bytes2int(buf, ptr);
				ptr += 4;
				traceHeader.count_ev_log = bytes2int(buf,ptr);
				ptr += 4;
				traceHeader.first_time = bytes2double(buf,ptr);
				ptr += 8;
				traceHeader.last_time = bytes2double(buf,ptr);
				ptr += 8;
				// The 16 bytes of interrupt info are copied unparsed, which brings the summary to
				// 4 + 4 + 8 + 8 + 16 = 40 bytes.
				System.arraycopy(buf,ptr,traceHeader.interruptInfo,0,16);
				ptr += 16;
				// Just the header for these requests
				if ((type == AVAILABLE) || (type == SWITCH_EV_LOG)) {
					return 0;
				}
				traceHeader.element_count = bytes2short(buf,ptr);
				ptr += 2;
				traceHeader.first_index = bytes2int(buf,ptr);
				ptr +=4;
				traceHeader.first_ev_log = bytes2int(buf,ptr);
				ptr += 4;
				traceHeader.ret_asked = (buf[ptr++] == 0x01);
				// ret_asked takes one byte and the next byte is skipped, which completes the
				// 12-byte block of 2 + 4 + 4 + 1 + 1.
				ptr++;		// Skip one byte
				// Now starting the elements stored in the buffers
				Activator.getDefault().trace("Element count=" +traceHeader.element_count);
				for (int i = 0; i < traceHeader.element_count; i++) {
					SwvInterruptTraceAndOSEventItem item=traceHeader.newDataItem();
					// Each item is 8 + 1 + 1 bytes plus its delta. That makes 12 bytes per item
					// for the interrupt trace and 14 for OS events.
					item.ts = bytes2double(buf,ptr);
					ptr +=8;
					item.int_num = buf[ptr++];
					item.int_trans = buf[ptr++];
					// Interrupt trace carries a short delta, OS events an int
					if (int_vs_os == SwvPacket.RequestIntTraceLog)
					{
						item.delta = bytes2short(buf,ptr);
						ptr +=2;
					}
					else
					{
						item.delta = bytes2int(buf,ptr);
						ptr +=4;
					}
				}
			}
		} catch (Exception e) {
			Activator.getDefault().reportException(e);
		}
		return 0;
	}
}
