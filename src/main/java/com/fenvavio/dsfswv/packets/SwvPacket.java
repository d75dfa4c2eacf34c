/*
 * Sends requests to an SWV manager and parses its replies as byte packets. Each packet is a 4-byte
 * header (command, sequence, little-endian 16-bit payload length) followed by the payload. A
 * subclass constructor fills the request payload through getPayload, toBytes serializes it, and
 * post hands the packet to the manager, turning a reported failure into an SwvException.
 * processReply reads a reply's header, copies its payload, lets the subclass parse it in
 * handleReplyPayload, and records NAK text as the error. notifyCompleted wakes threads waiting on
 * the packet, and the static helpers do the little-endian conversions both directions use.
 */
package com.fenvavio.dsfswv.packets;

import com.fenvavio.debugcommon.swv.SwvException;
import com.fenvavio.dsfswv.Activator;
import com.fenvavio.dsfswv.controller.SwvManager;
import com.fenvavio.utils.general.Reporter;

public abstract class SwvPacket
{
	private static final String EMPTY_STRING = "";
	private static final String SWV_ERROR = "SWV Error: "; //$NON-NLS-1$
	/**
	 * Command codes travel in header byte 0; a reply whose command byte is NAK (0) is a rejection,
	 * and processReply then takes its payload as error text. InitializationRequest and
	 * InitializationReply share the value 0x01.
	 */
	public static final byte NAK = 0x00;
	public static final byte InitializationRequest = 0x01;
	public static final byte InitializationReply = 0x01;
	public static final byte RequestStatus = 0x02;
	public static final byte RequestBaudRateAndConnect = 0x03;
	public static final byte ListPCSampleRates = 0x04;
	public static final byte RequestBadPacketCount = 0x05;
	public static final byte LoadELFSymbols = 0x08;
	public static final byte ResetSWVStatistics = 0x09;
	public static final byte ResetProfile = 0x0A;
	public static final byte ResetIntStatistics = 0x0B;
	public static final byte ResetIntTraceLog = 0x0C;
	public static final byte ResetHostStringLog = 0x0D;
	public static final byte ResetEventLog = 0x0E;
	public static final byte TerminateConnection = 0x0F;
	public static final byte ConfigurePCSample = 0x11;
	public static final byte ConfigureIntSample = 0x12;
	public static final byte ConfigureTS = 0x13;
	public static final byte ConfigureWatchpointForTrace = 0x14;
	public static final byte ConfigureTriggers = 0x15;
	public static final byte PassiveExpect = 0x17;
	public static final byte ConfigureProfile = 0x18;
	public static final byte ConfigureIntStatistics = 0x19;
	public static final byte ConfigureIntTrace = 0x1A;
	public static final byte ConfigureHostStringsTrace = 0x1B;
	public static final byte ConfigureRTOS = 0x1C;
	public static final byte LoadHostStringsXML = 0x1D;
	public static final byte ConfigureWatchTrace = 0x1E;
	public static final byte RequestCollectionInfo = 0x21;
	public static final byte RequestProfile = 0x22;
	public static final byte RequestIntStatistics = 0x23;
	public static final byte RequestIntTraceLog = 0x24;
	public static final byte RequestHostStrings = 0x25;
	public static final byte RequestRTOSTrace = 0x26;
	public static final byte RequestWatchpointTraceLog = 0x27;
	public static final byte FindSymbolsByAddress = 0x2C;
	public static final byte FindSymbolsByName = 0x2D;
	public static final byte ReadMemory = 0x31;
	public static final byte WriteMemory = 0x32;
	/**
	 * StatusMask keeps the low seven bits, and the four flags below are single bits within that
	 * range.
	 */
	public static final byte StatusMask = 0x7F;
	public static final byte StatusNewDataAvailable = 0x01;
	public static final byte StatusBufferOverrun = 0x02;
	public static final byte StatusLostData = 0x04;
	public static final byte StatusTraceQuiet = 0x08;
	public static final int  InternalStatusOk = 0;
	public static final int STATUS_OK = 0x0;
	public static final int STATUS_LOST_PACKETS = 0x1;
	public static final int STATUS_LICENSE_DISCARDED_PACKETS = 0x2;
	public static final byte FnDisable = 0x00;
	public static final byte FnEnable = 0x01;
	public static final byte FnInfoRequest = 0x02;
	public static final byte FnRestart = 0x04;
	public static final byte FnReturnProfilesCount = 0x00;
	public static final byte FnReturnLast = 0x01;
	public static final byte FnReturnAll = 0x02;
	public static final int  ConfigureCollectOnDemand = 0x00;

	/**
	 * Header layout: byte 0 is the command, byte 1 the sequence, and bytes 2–3 the little-endian
	 * payload length, so HeaderLength is 4 and the payload starts at offset 4.
	 */
	protected static final int HeaderIndex = 0;
	protected static final int SequenceIndex = 1;
	protected static final int LengthIndex = 2;
	protected static final int HeaderLength = SwvPacket.LengthIndex + 2;

	/**
	 * Reads 8 little-endian bytes through bytes2long and reinterprets them as IEEE 754 bits; a
	 * negative result is traced with its raw bytes in hex, and any exception, such as fewer than 8
	 * bytes after start, is reported and 0.0 is returned.
	 */
	public static double bytes2double(byte[] data, int start)
	{
		double result = 0.;
		try {
			long l = SwvPacket.bytes2long(data, start);
			result = Double.longBitsToDouble(l);
			if (result < 0.)
			{
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < 8; i++)
				{
					sb.append(Integer.toString(0xFF & data[start + i], 16)).append(","); //$NON-NLS-1$
				}
				Activator.getDefault().trace(String.format("bytes2double is -ve: bytes= %s value=%f", sb.toString(), result)); //$NON-NLS-1$
			}
		}
		catch (Exception e)
		{
			Activator.getDefault().reportException(e);
		}
		return result;
	}

	/**
	 * Little-endian: data[start] is the least significant byte, so 0x10,0x27,0x00,0x00 gives
	 * 0x2710 = 10000.
	 */
	public static int bytes2int(byte[] data, int start)
	{
		int i0 = 0xFF & data[start + 3];
		int i1 = 0xFF & data[start + 2];
		int i2 = 0xFF & data[start + 1];
		int i3 = 0xFF & data[start + 0];
		return (i0 << 24) | (i1 << 16) | (i2 << 8) | i3;
	}

	/**
	 * Each byte is masked before widening so that a byte with its top bit set does not spread sign
	 * bits into the higher bytes.
	 */
	public static long bytes2long(byte[] data, int start)
	{
		long long_value = 0;
		long_value |= ((long) (0xff & data[start + 7])) << 56;
		long_value |= ((long) (0xff & data[start + 6])) << 48;
		long_value |= ((long) (0xff & data[start + 5])) << 40;
		long_value |= ((long) (0xff & data[start + 4])) << 32;
		long_value |= ((long) (0xff & data[start + 3])) << 24;
		long_value |= ((long) (0xff & data[start + 2])) << 16;
		long_value |= ((long) (0xff & data[start + 1])) << 8;
		long_value |= ((long) (0xff & data[start + 0]));
		return long_value;
	}

	/**
	 * Little-endian, and the result is a signed short: 0xFF,0xFF gives -1, so callers that need
	 * 0–65535 mask with 0xFFFF, as getLengthFromPacket does.
	 */
	public static short bytes2short(byte[] data, int start)
	{
		int i0 = 0xFF & data[start + 0];
		int i1 = 0xFF & data[start + 1];
		return (short) ((i1 << 8) | i0);
	}

	/**
	 * Decodes with the platform default charset up to the first zero byte or the array end,
	 * without the terminator; 'h','i',0 gives "hi". If decoding throws, for example when start is
	 * past the end, an empty string is returned.
	 */
	public static String bytes2String(byte[] data, int start)
	{
		int end = 0;
		for (end = start; end < data.length; end++)
		{
			if (data[end] == 0)
				break;
		}
		String string = EMPTY_STRING;
		try
		{
			string = new String(data, start, end - start);
		} catch (Exception e)
		{
		}
		return string;
	}

	/**
	 * Inverse of bytes2double: the IEEE 754 bits are written low byte first, and 8 is returned so
	 * callers can advance their cursor.
	 */
	public static int double2bytes(double value, byte[] data, int start)
	{
		long l = Double.doubleToLongBits(value);
		int cur = start;
		for (int i=0; i<8; i++)
		{
			data[cur++] = (byte) (l & 0xff);
			l >>= 8;
		}
		return 8;
	}


	/**
	 * Returns 0 instead of throwing when data is null or start is past the end, so the formatting
	 * code can print buffers shorter than the length it is given.
	 */
	protected static byte getByteFromBuffer(byte[] data, int start)
	{
		byte value = 0x00;
		if (data != null && data.length > start)
		{
			value = data[start];
		}
		return value;
	}

	/**
	 * The start argument of these header readers is the offset of the packet's first header byte
	 * within data.
	 */
	public static byte getCommandFromPacket(byte[] reply,int start)
	{
		return SwvPacket.getByteFromBuffer(reply, start + HeaderIndex);
	}

	/**
	 * Masked to unsigned, so length bytes 0xFF,0xFF give 65535 rather than -1.
	 */
	public static int getLengthFromPacket(byte[] data, int start)
	{
		return 0xFFFF & bytes2short(data, start + LengthIndex);
	}

	public static byte getSequenceFromPacket(byte[] reply,int start)
	{
		return SwvPacket.getByteFromBuffer(reply, start + SequenceIndex);
	}

	/**
	 * Inverse of bytes2int; it returns 4 so callers can write index += int2bytes(...).
	 */
	public static int int2bytes(int value, byte[] data, int start)
	{
		int shifter = value;
		int cur = start;
		data[cur++] = (byte)(shifter & 0xFF);  shifter >>= 8;
		data[cur++] = (byte)(shifter & 0xFF);  shifter >>= 8;
		data[cur++] = (byte)(shifter & 0xFF);  shifter >>= 8;
		data[cur++] = (byte)(shifter & 0xFF);
		return 4;
	}

	/**
	 * Reads a static flag on SwvManager; processReply checks it before building trace text.
	 */
	public static final boolean isTracing()
	{
		return SwvManager.isTracing;
	}

	public static int short2bytes(short value, byte[] data, int start)
	{
		short shifter = value;
		int cur = start;
		data[cur++] = (byte)(shifter & 0xFF);  shifter >>= 8;
		data[cur++] = (byte)(shifter & 0xFF);
		
		return 2;
	}

	/**
	 * Writes the default-charset bytes followed by a zero terminator, or only the terminator when
	 * string is null. It returns the count written including the terminator ("AB" gives 3, null
	 * gives 1), and data must have room for all of it.
	 */
	public static int string2bytes(String string, byte[] data, int start)
	{
		int cur = start;
		int length = 0;
		if (string != null)
		{
			byte[] bytes = string.getBytes();
			length = bytes.length;
			System.arraycopy(bytes, 0, data, cur, length);
			cur += length;
		}
		// Null-terminate the string.
		data[cur++] = 0;
		return length + 1;
	}

	protected byte command;
	protected byte sequence;
	/**
	 * Offset in the serialized packet where toBytes copies the payload; the constructor sets it to
	 * HeaderLength.
	 */
	protected int payloadStart;

	/**
	 * Request payload allocated by getPayload and filled by subclass constructors; null means the
	 * request is sent with no payload.
	 */
	private byte[] payload = null;
	
	private boolean completed = false;

	/**
	 * Radix used by the byte, int and short format overloads; a subclass can set it to 10 to get
	 * decimal trace output.
	 */
	public int formatRadix = 16;

	/**
	 * Text of a NAK reply, stored through setError; while it is non-null, isError() returns true.
	 */
	private String nakString = null;

	/**
	 * Payload bytes of the last reply, copied by processReply; once set, toString shows these
	 * instead of the request payload.
	 */
	private byte[] replyPayload;

	public SwvPacket(byte command)
	{
		this.command = command;
		sequence = 0;
		payloadStart = HeaderLength;
	}

	public boolean completed()
	{
		return completed;
	}

	protected byte[] createCopy(byte[] data, int start, int end)
	{
		byte[] copy = new byte[end - start];
		System.arraycopy(data, start, copy, 0, end - start);
		return copy;
	}

	/**
	 * Masked so that byte 0xFF prints as "ff" (radix 16) or "255" (radix 10) rather than as a
	 * negative number.
	 */
	protected void format(StringBuilder sb, String label, byte value)
	{
		formatString(sb, label, Integer.toString(0xFF & value, formatRadix));
	}

	protected void format(StringBuilder sb, String label, double value)
	{
		formatString(sb, label, Double.toString(value));
	}

	/**
	 * Not masked, so a negative int keeps its minus sign: -1 prints as "-1" in radix 16.
	 */
	protected void format(StringBuilder sb, String label, int value)
	{
		formatString(sb, label, Integer.toString(value, formatRadix));
	}

	protected void format(StringBuilder sb, String label, short value)
	{
		formatString(sb, label, Integer.toString(0xFFFF & value, formatRadix));
	}

	/**
	 * Prints length bytes from start as comma-separated hex with no trailing comma; bytes past the
	 * end print "0" because they are read through getByteFromBuffer.
	 */
	protected void formatBuffer(StringBuilder sb, byte[] data, int start, int length)
	{
		int index = start;
		for (int i = 0; i < length; i++)
		{
			if (i > 0)
			{
				sb.append(',');
			}
			sb.append(Integer.toHexString(0xFF & getByteFromBuffer(data, index++)));
		}
	}

	/**
	 * Produces, for example, "cmd=SwvReadMemory(31),seq=5,payloadLength=8," where each number uses
	 * formatRadix.
	 */
	protected void formatHeader(StringBuilder sb, byte[] data, int start)
	{
		formatString(sb, "cmd", getCommandName(getCommandFromPacket(data, start))); //$NON-NLS-1$
		format(sb, "seq", getSequenceFromPacket(data, start)); //$NON-NLS-1$
		format(sb, "payloadLength", getLengthFromPacket(data, start)); //$NON-NLS-1$
	}

	/**
	 * A NAK reply carries null-terminated text right after the header, and that text becomes the
	 * packet's error.
	 */
	public String formatNAK(byte[] data, int start)
	{
		StringBuilder sb = new StringBuilder();
		String string = bytes2String(data, start + HeaderLength);
		sb.append(string);
		return sb.toString();
	}

	protected abstract void formatPayload(StringBuilder sb, byte[] data, int start, int length);

	/**
	 * Describes a request being sent: the header is read from data at offset 0, but the payload
	 * shown is the stored request payload.
	 */
	public String formatPostPacket(byte[] data)
	{
		StringBuilder sb = new StringBuilder();
		formatHeader(sb, data, 0);
		formatPostPayload(sb);
		return sb.toString();
	}

	protected void formatPostPayload(StringBuilder sb)
	{
		if (payload != null)
		{
			sb.append("Payload="); //$NON-NLS-1$
			for (int i = 0; i < payload.length; i++)
			{
				sb.append(Integer.toHexString(0xFF & getByteFromBuffer(payload, i)));
				sb.append(","); //$NON-NLS-1$
			}
		}
	}

	/**
	 * A '*' marks a payload longer than 1024 bytes; formatPayload still receives the full length.
	 */
	public String formatReplyPacket(byte[] data, int start)
	{
		StringBuilder sb = new StringBuilder();
		formatHeader(sb, data, start);
		sb.append("\n   Payload:"); //$NON-NLS-1$
		int length = getLengthFromPacket(data, start);
		if (length > 1024)
		{
			sb.append('*');
		}
		formatPayload(sb, data, start + HeaderLength, length);
		return sb.toString();
	}

	protected void formatString(StringBuilder sb, String label, String value)
	{
		sb.append(label);
		sb.append("="); //$NON-NLS-1$
		sb.append(value);
		sb.append(","); //$NON-NLS-1$
	}

	/**
	 * The argument is shown rather than the field, so a NAK reply on a SwvReadMemory prints
	 * "SwvReadMemory(0)", while command 0x31 prints "SwvReadMemory(31)".
	 */
	public String getCommandName(byte command)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(getClass().getSimpleName());
		sb.append("("); //$NON-NLS-1$
		sb.append(Integer.toHexString(0xff & command));
		sb.append(")"); //$NON-NLS-1$
		return sb.toString();
	}

	/**
	 * Strips a leading "SWV Error: " and stores the shortened text back, then adds the class name:
	 * "SWV Error: timeout" on a SwvReadMemory gives "SwvReadMemory: timeout".
	 */
	public String getError()
	{
		if (nakString.startsWith(SWV_ERROR))
		{
			nakString = nakString.substring(SWV_ERROR.length());
		}
		String message = String.format("%s: %s", getClass().getSimpleName(), nakString); //$NON-NLS-1$
		return message;
	}

	/**
	 * Each call allocates a new zeroed array and replaces the previous payload; the caller fills
	 * the returned array in place, and toBytes sends it.
	 */
	public byte[] getPayload(int size)
	{
		payload = new byte[size];
		return payload;
	}

	public byte[] getReplyPayload()
	{
		return replyPayload;
	}

	public byte getSequence()
	{
		return sequence;
	}

	/**
	 * start is the first payload byte and length is the full packet length including the 4-byte
	 * header; nak says whether the payload is error text. processReply ignores the return value.
	 */
	protected abstract int handleReplyPayload(boolean nak, byte[] data, int start, int length);

	public boolean isError()
	{
		boolean error = false; 
		if (nakString != null)
		{
			error = true;
		}
		return error;
	}

	/**
	 * Synchronized because notifyAll needs this object's monitor; it wakes every thread waiting on
	 * this packet, and the completed flag lets them see that the reply arrived.
	 */
	public synchronized void notifyCompleted()
	{
		completed = true;
		try {
			notifyAll();
		} catch (Exception e) {
			Activator.getDefault().reportException(e);
		}
	}

	/**
	 * postPacket returning true counts as failure and becomes an SwvException carrying getError()
	 * text; a null manager fails with a localized message.
	 */
	public void post(SwvManager manager) throws SwvException
	{
		if (manager != null)
		{
			if (manager.postPacket(this))
			{
				throw new SwvException(getError());
			}
		}
		else
		{
			throw new SwvException(Messages.getString("SwvPacket.0")); //$NON-NLS-1$
		}
	}

	public int processReply(byte[] data, int start)
	{
		int command = getCommandFromPacket(data, start);
		// Total packet length, which is also the return value so the caller can step past this
		// packet: a length field of 10 gives 14.
		int length = getLengthFromPacket(data, start) + HeaderLength;
		boolean isNAK = (command == NAK);
		replyPayload = new byte[length];
		// Copies only the bytes present: with a length field of 10, start 0 and data.length 12,
		// this gives min(10, 8) = 8, and max(0, ...) stops the count going negative when data ends
		// before the payload. replyPayload has the full packet length, so slots after the copied
		// bytes stay zero.
		int available = Math.max(0, Math.min(length - HeaderLength, data.length - (start + HeaderLength)));
		Activator.getDefault().trace(String.format("%d, %d, %d, 0, %d", data.length, start + HeaderLength, replyPayload.length, available));
		System.arraycopy(data, start + HeaderLength, replyPayload, 0, available);
		// The subclass parses before the NAK text is recorded; it gets the nak flag so it can
		// decide for itself whether to read the payload.
		handleReplyPayload(isNAK, data, start + HeaderLength, length);
		if (isNAK)
		{
			String message = formatNAK(data, start);
			setError(message);
			if (isTracing())
			{
				Reporter.trace(getClass().getSimpleName(), getClass().getSimpleName() + ":" + message); //$NON-NLS-1$
			}
		}
		else
		{
			if (isTracing())
			{
				String message = formatReplyPacket(data, start);
				Reporter.trace(getClass().getSimpleName(), getClass().getSimpleName() + ": Reply=" + message);
			}
		}
		return length;
	}

	public void setError(String error)
	{
		nakString = error;
	}

	public void setSequence(byte sequence)
	{
		this.sequence = sequence;
	}

	/**
	 * For example, command 0x31, sequence 5 and an 8-byte payload give 12 bytes: 31 05 08 00
	 * followed by the payload. The length is written as a little-endian short and read back masked
	 * to 0–65535.
	 */
	public byte[] toBytes()
	{
		int length = 0;
		if (payload != null)
		{
			length = payload.length;
		}
		byte[] bytes = new byte[HeaderLength + length];
		bytes[HeaderIndex] = command;
		bytes[SequenceIndex] = sequence;
		short2bytes((short) length, bytes, LengthIndex);
		if (payload != null)
		{
			System.arraycopy(payload, 0, bytes, payloadStart, length);
		}
		return bytes;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder(getClass().getSimpleName());
		if (replyPayload == null)
		{
			if (payload != null)
			{
				sb.append('[');
				formatBuffer(sb, payload, 0, payload.length);
				sb.append(']');
			}
		}
		else
		{
			sb.append('<');
			formatBuffer(sb, replyPayload, 0, replyPayload.length);
			sb.append('>');
		}
		return sb.toString();
	}
}
