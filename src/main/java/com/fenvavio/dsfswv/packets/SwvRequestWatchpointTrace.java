/*
 * Requests watchpoint trace data by subcode and window, and hands the reply to the shared
 * SwvExpTraceData from getDefault for parsing. The request payload is a code byte plus either two
 * doubles or two ints. getData returns the parsed object after a non-NAK reply and null before
 * one. Parse errors are reported, and the reply handler always returns 0.
 */
package com.fenvavio.dsfswv.packets;

import com.fenvavio.dsfswv.Activator;
import com.fenvavio.dsfswv.views.exptrace.model.SwvExpTraceData;

public class SwvRequestWatchpointTrace extends SwvPacket {
	private static final int LENGTH=17;
	private SwvExpTraceData traceHeader=null;
	
	/*
	 * Constructor
	 * [code][from,D][until,D]
	 */
	public SwvRequestWatchpointTrace(byte code, double from_ms,double until_ms) {
		super(SwvPacket.RequestWatchpointTraceLog);
		byte[] buffer=getPayload(LENGTH);
		int ptr=0;
		buffer[ptr++] = code;
		// from
		double2bytes(from_ms,buffer,ptr);
		ptr += 8;
		// until
		double2bytes(until_ms,buffer,ptr);
		ptr += 8;
	}
	/**
	 * Constructor
	 * [code][from,L][size,L]
	 */
	public SwvRequestWatchpointTrace(byte code, int from,int size) {
		super(SwvPacket.RequestWatchpointTraceLog);
		// Only the code byte and two 4-byte ints are written, which is 9 of the 17 payload bytes.
		byte[] buffer=getPayload(LENGTH);
		int ptr=0;
		buffer[ptr++] = code;
		// from
		int2bytes(from,buffer,ptr);
		ptr += 4;
		// size
		int2bytes(size,buffer,ptr);
		ptr += 4;
	}

	// Command refers to subtype of trace request
	public static final byte FnGetInfo = 0;
	public static final byte FnGetAll = 1;
	public static final byte FnGetWindowTime = 2;
	public static final byte FnGetWindowElements = 3;
	public static final byte FnGetWindowLogarithm = 4;
	/**
	* Format all our payload. Header has already been formatted
	* @param sb
	* @param buf
	* @param offset
	* @param length
	*/
	@Override
	protected void formatPayload(StringBuilder sb, byte[] buf, int offset, final int length) {
		int adjustedLength = Math.min(16, length);
		formatBuffer(sb, buf, offset, adjustedLength);
	}
	public SwvExpTraceData getData()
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
				traceHeader = SwvExpTraceData.getDefault();
				// Parsing is left entirely to parsePayload, which receives the whole reply length.
				traceHeader.parsePayload(buf,offset,retBufferLength);
				StringBuilder sb=new StringBuilder();
				// The trace line shows at most 16 payload bytes, because formatPayload caps the
				// length.
				formatPayload(sb,buf,offset,retBufferLength);
				Activator.getDefault().trace(sb.toString());
			}
		} catch (Exception e) {
			Activator.getDefault().reportException(e);
		}
		return 0;
	}
}
