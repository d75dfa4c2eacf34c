package com.fenvavio.dsfswv.packets;

import java.util.Arrays;

/**
 * ListPCSampleRates Packet class.
 *
 * This class is used to get the list of supported PC sampling rates
 * from the remote host.
 * <p>
 */
public class SwvListPCSampleRates extends SwvPacket
{
	/**
	 * The request payload is one 4-byte int holding the frequency.
	 */
	private static final int LENGTH = 4;

	/** how many frequencies we got back from SWV */
	protected int numRates = 0;

	/** the frequencies we got back from SWV */
	protected int[] rates;

	/**
	 * Creates the outgoing ListPCSampleRates request.
	 */
	public SwvListPCSampleRates()
	{
		// This form sends no payload.
		super(SwvPacket.ListPCSampleRates);

		formatRadix = 10;
	}

	/**
	 * Creates the outgoing ListPCSampleRates request.
	 *
	 * @param frequency The desired trace data acquisition hardware frequency.
	 */
	public SwvListPCSampleRates(int frequency)
	{
		super(SwvPacket.ListPCSampleRates);

		// Represents a request.
		int2bytes(frequency, getPayload(LENGTH), 0);
	}

	/**
	 * Constructs a human readable message describing the ListPCSampleRates reply.
	 *
	 * @param show The StringBuffer to update to contain the formated results.
	 * @param data The payload of the received response.
	 * @param offset Offset into the payload data.
	 * @param length Length of data in the payload.
	 */
	@Override
	protected void formatPayload(StringBuilder show, byte[] data, int offset, int length)
	{
		// This shows the parsed reply. Before a successful reply numRates is 0, so only the count
		// is shown.
		format(show, "numRates", numRates);
		for (int i = 0; i < numRates; i++)
		{
			format(show, "rates[" + i + "]", rates[i]);
		}
	}
	/**
	 * Gets the rates.
 	 *
	 * @return Returns the rates.
	 */
	public int[] getRates()
	{
		// Sort array in to ascending order before return it.
		Arrays.sort(rates);

		// The given array is returned, not a copy of the array.
		return rates;
	}

	/**
	 * Parse the payload of the ListPCSampleRates reply.
	 *
	 * @param error  The result of the last request sent.
 	 * @param data The payload of the received response.
	 * @param offset Offset into the payload data.
	 * @param length Length of data in the payload.
	 * @return 0
	 */
	@Override
	protected int handleReplyPayload(boolean error, byte[] data, int offset, int length)
	{
		// Only parse the data if there was no error.
		if (!error)
		{
			numRates = data[offset] & 0xff;   // Get number of rates.
			rates = new int[numRates];

			for(int i = 0; i < numRates; i++)
			{
				// Each rate is an int after the count byte. For example, rate 2 is read at offset
				// + 1 + 8 = offset + 9.
				rates[i] = bytes2int(data, offset + 1 + (i*4));
			}
		}
		// Returns 0 even on error. In that case numRates and rates keep their earlier values, and
		// rates stays null if no reply has parsed yet.
		return 0;
	}
}
