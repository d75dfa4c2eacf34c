/*
 * Builds a 5-byte request of a function code and a board clock value, and on a non-NAK reply
 * unpacks the link settings into public fields read by format(int) and the trace output. Until a
 * reply arrives, and after a NAK, those fields keep the constructor defaults.
 */
package com.fenvavio.dsfswv.packets;

public class SwvRequestBaudRateAndConnect extends SwvPacket
{
	// Request payload: function (1), board clock (4).
	// Reply payload: passive (1), baud (4), max sampling rate (4), pre scalar (4),
	// core clock (4), coding (1).

	public static final int BAUD_RATE = 1;
	/**
	 * Selectors for format(int).
	 */
	public static final int MAX_SAMPLE_RATE = 2;
	public static final int CORE_CLOCK = 3;
	public static final byte GET_BAUD = 2;
	public static final byte SET_BAUD = 1;
	public static final int DEFAULT_CLOCK_RATE = -1;
	public static final byte GET_BAUD_AND_CLOCK = 3;

	private static final int LENGTH = 5;

	public byte manchester;
	public byte passive;
	public int preScalar;
	public int baud;

	public int coreClock;
	public int samplingRateMax;

	public SwvRequestBaudRateAndConnect(byte function)
	{
		this(function, 0);
	}

	public SwvRequestBaudRateAndConnect(byte function, int board_clk)
	{
		super(SwvPacket.RequestBaudRateAndConnect);
		// Default value that stays in place until a reply overwrites it.
		baud = 50000000;
		coreClock = 0;
		manchester = 0;
		passive = 0;
		preScalar = 0;
		samplingRateMax = 0;
		// Decimal instead of hex so that rates and clocks read naturally in the trace.
		formatRadix = 10;
		byte[] payload = getPayload(LENGTH);
		payload[0] = function;
		// Board clock is written little-endian at payload bytes 1–4; the one-argument constructor
		// sends 0.
		SwvPacket.int2bytes(board_clk, payload, 1);
	}

	/**
	 * Returns the selected value in decimal; any other selector gives an empty string.
	 */
	public String format(int i)
	{
		StringBuilder sb = new StringBuilder();
		switch (i) {
		case BAUD_RATE:
			sb.append(baud);
			break;
		case CORE_CLOCK:
			sb.append(coreClock);
			break;
		case MAX_SAMPLE_RATE:
			sb.append(samplingRateMax);
			break;
		}
		return sb.toString();
	}

	@Override
	protected void formatPayload(StringBuilder sb, byte[] data, int start, int length)
	{
		// passive is widened and masked so it prints as 0–255; manchester goes through the byte
		// overload, which masks it as well.
		format(sb, "passive", 0xFF & passive); //$NON-NLS-1$
		format(sb, "baud", baud); //$NON-NLS-1$
		format(sb, "samplingRateMax", samplingRateMax); //$NON-NLS-1$
		format(sb, "preScalar", preScalar); //$NON-NLS-1$
		format(sb, "coreClock", coreClock); //$NON-NLS-1$
		format(sb, "manchester", manchester); //$NON-NLS-1$
		sb.append(":payload="); //$NON-NLS-1$
		formatBuffer(sb, data, start, length);
	}

	@Override
	protected int handleReplyPayload(boolean nak, byte[] data, int start, int received)
	{
		if (nak == false)
		{
			int cur = start;
			passive = data[cur++];
			baud = bytes2int(data, cur);
			cur += 4;
			samplingRateMax = bytes2int(data, cur);
			cur += 4;
			preScalar = bytes2int(data, cur);
			cur += 4;
			coreClock = bytes2int(data, cur);
			cur += 4;
			manchester = data[cur++];
		}
		return 0;
	}
}
