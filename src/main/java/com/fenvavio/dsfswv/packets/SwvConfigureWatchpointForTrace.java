package com.fenvavio.dsfswv.packets;

/**
 * ConfigureWatchpointForTrace Packet class.  This is sent
 * to the target to configure watch point N with a COMPn
 * mask value.
 * <p>
 */
public class SwvConfigureWatchpointForTrace extends SwvPacket
{
	/**
	 * Sized for the bytes the constructor writes: watchpoint, comparator, type and traceType (one
	 * byte each), the address and mask ints, then direction, giving 13 bytes.
	 */
	private static final int LENGTH = 9+1+1+1+1;

	/**
	 * 'W' is also the value of TraceWrites, and 'B' is also TraceBoth. The two sets go into
	 * different payload bytes (type and direction), so they are never compared with each other.
	 */
	public static final byte TypeWordAddress = (byte)'W';

	/* valid type values.
	 */
	public static final byte TypeByteAddress     = (byte)'B';
	public static final byte TypeHalfwordAddress = (byte)'H';
	public static final byte TypeCounter         = (byte)'C';

	/* access direction for the trace. valid values below.
	 */
	public static final byte TraceWrites = (byte)'W';
	public static final byte TraceReads  = (byte)'R';
	public static final byte TraceBoth   = (byte)'B';

	/* Watchpoint configuration traceType values.
	 */
	public static final byte TraceTypePC = (byte)'P';
	public static final byte TraceTypeAddress = (byte)'A';
	public static final byte TraceTypeValue = (byte)'V';
	public static final byte TraceTypePC_Value = (byte)'C';
	public static final byte TraceTypeAddress_Value = (byte)'D';

	/** Reply status values for <code>state</code> field of the reply.
	 */
	public static final byte StateFree = 0;
	public static final byte StateInUse = 1;
	public static final byte StateUnknown = 2;

	/** Constructor used in creating requests to lock/unlock watchpoints.
	 *
	 * @param watchpoint Watchpoint to configure.
	 * @param comparator Watchpoint comparator index.
	 */
	public SwvConfigureWatchpointForTrace(byte watchpoint, int comparator)
	{
		// A lock or unlock request still sends the full 13-byte payload, with type, traceType,
		// direction, address and mask all zero.
		this(watchpoint, comparator, (byte)0, (byte)0, (byte)0, 0, 0);
	}

	/** Constructor used in creating complete requests.
	 *
	 * @param watchpoint Watchpoint to configure.
	 * @param comparator Watchpoint comparator index.
	 * @param type Watchpoint data access type.
	 * @param traceType Watchpoint trace traceType.
	 * @param direction Watchpoint data access direction.
	 * @param address Target address to watch.
	 * @param mask Address mask value.
	 */
	public SwvConfigureWatchpointForTrace(byte watchpoint, int comparator, byte type, byte traceType, byte direction, int address, int mask)
	{
		super(SwvPacket.ConfigureWatchpointForTrace);

		byte[] data = getPayload(LENGTH);

		int pos = 0;

		data[pos++] = watchpoint;
		// Only the low 8 bits of the comparator index are sent.
		data[pos++] = (byte)comparator;
		data[pos++] = type;
		data[pos++] = traceType;
		pos += int2bytes(address, data, pos);
		pos += int2bytes(mask, data, pos);
		// Direction goes last, after address and mask, which is not the order of the constructor
		// parameters.
		data[pos++] = direction;
	}

	/**
	 * Format the payload for the request.
	 * <p>
	 * @param show StringBuider to contain the description of the request packet payload.
	 * @param data The payload of the request packet.
	 * @param offset Offset into the payload data.
	 * @param length Length of data in the payload.
	 */

	// --------------------------------------------------------------------------------------
	@Override
	protected void formatPayload(StringBuilder show, byte[] data, int offset, int length)
	{
		formatBuffer(show, data, offset, length);
	}

	/*
	* Reply values, filled in by handleReplyPayload.
	*/
	public byte state;
	public boolean isTrace;

	// (Trace was not requested if I'm unlocking this watchpoint.)
	// Received Trace Information.
	public byte type;
	public byte traceType;
	public int addressCount;
	public int mask;
	public byte accessType;

	@Override
	protected int handleReplyPayload(boolean error, byte[] data, int offset, int length)
	{
		int pos = offset;

		state = data[pos++];

		// The trace fields are read only when the reply goes past the state byte (length counts the
		// header too). When they are not read, the reply fields keep their earlier values.
		if (offset + length - HeaderLength > pos)	// If there's any data in this reply it's for a successful 'lock' or
		{
			isTrace = data[pos++] == 1;	    // a trace request.
			// The trace fields are skipped only for StateInUse with isTrace false. Every other
			// combination reads type, traceType, addressCount, mask and accessType, which is 11
			// more bytes.
			if (!((state == StateInUse) && !isTrace))
			{
				// Don't parse data if its unlock.
				type = data[pos++];
				traceType = data[pos++];
				addressCount = bytes2int(data, pos);
				pos += 4;
				mask = bytes2int(data, pos);
				pos += 4;
				accessType = data[pos++];
			}
		}
		// Returns 0 even when error is set.
		return 0;
	}
}
