/*
 * Builds a memory-write request and reads back a status byte and, when that status is nonzero, a
 * message string.
 */
package com.fenvavio.dsfswv.packets;

public class SwvWriteMemory extends SwvPacket {
	private final static int LENGTH=8;
	public final static byte WRITE_SAFE=0;
	public final static byte WRITE_ANY=1;
	
	byte status;
	String message;
	public SwvWriteMemory(int addr, byte esize,short count, byte data[]) {
		super(SwvPacket.WriteMemory);
		// The 8 header bytes are the write mode, the 4-byte address, the element size and the
		// 2-byte count, followed by esize*count data bytes; writing four two-byte elements gives a
		// 16-byte payload.
		byte[] b=getPayload(LENGTH+esize*count);
		int ptr=0;
		b[ptr++]=WRITE_ANY;
		ptr += int2bytes(addr,b,ptr);
		b[ptr++]=esize;
		ptr += short2bytes(count,b,ptr);
		System.arraycopy(data, 0, b, ptr, esize*count);
	}

	/**
	 * Format all our payload
	 * @param sb
	 */
	@Override
	protected void formatPayload(StringBuilder sb,byte data[],int offset, final int length) {
		formatBuffer(sb, data, offset, length);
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
	protected int handleReplyPayload(boolean nak, byte[] buf, int offset, final int length)
	{
		// Status byte, followed by a message when not 0
		int ptr=offset;
		this.status=buf[ptr++];
		if (status != 0)
			this.message = bytes2String(buf, ptr);
		return 0;
	}
}
