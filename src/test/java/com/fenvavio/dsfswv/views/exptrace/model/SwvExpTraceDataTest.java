/*
 * Checks how SwvExpTraceData and SwvRequestWatchpointTrace decode the data-trace log reply, both
 * from a live probe and from hand-built payloads. The probe tests share one SwvManager, taken from
 * the ProbeLink class rule. The traceLog helper builds the offline payloads, and each of those
 * tests resets the shared default SwvExpTraceData before parsing. The live test sets up a watch
 * trace and a write watchpoint, makes a write, and only then resets the model and asks for the log
 * window, so that every row returned comes from that request.
 */
package com.fenvavio.dsfswv.views.exptrace.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenvavio.debugcommon.swv.SwvException;
import com.fenvavio.dsfswv.ProbeLink;
import com.fenvavio.dsfswv.controller.SwvManager;
import com.fenvavio.dsfswv.packets.SwvConfigureWatchTrace;
import com.fenvavio.dsfswv.packets.SwvConfigureWatchpointForTrace;
import com.fenvavio.dsfswv.packets.SwvPacket;
import com.fenvavio.dsfswv.packets.SwvRequestWatchpointTrace;
import com.fenvavio.dsfswv.packets.SwvWriteMemory;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * The data-trace log reply (0x27) as the Data Trace view reads it.
 */
public class SwvExpTraceDataTest
{
	/**
	 * The rule opens the probe connection once for the whole class, and connect reads its manager
	 * after that.
	 */
	@ClassRule
	public static final ProbeLink	link	= new ProbeLink();
	private static SwvManager		manager;

	@BeforeClass
	public static void connect()
	{
		manager = link.manager;
	}

	@Test
	public void traceLogReplyGivesOneRowPerTracedWrite() throws Exception
	{
		new SwvConfigureWatchTrace((byte) 1, 64, SwvConfigureWatchTrace.ONE_SHOT, SwvConfigureWatchTrace.COLLECT_AFTER_TRIGGER, null).post(manager);
		// Watchpoint unit 2 traces value writes to the halfword at 0x20000100, which is the
		// address written just below.
		new SwvConfigureWatchpointForTrace((byte) 1, 2, SwvConfigureWatchpointForTrace.TypeHalfwordAddress,
				SwvConfigureWatchpointForTrace.TraceTypeValue, SwvConfigureWatchpointForTrace.TraceWrites, 0x20000100, 0).post(manager);
		// Writes the bytes 0x34 and 0x12, which the rows then report as the value 0x1234, so the
		// low byte goes first.
		new SwvWriteMemory(0x20000100, (byte) 2, (short) 1, new byte[] { 0x34, 0x12 }).post(manager);
		SwvExpTraceData.getDefault().reset();
		// Asks for the window elements from offset 0 up to 1048576, a range wide enough to take
		// the whole log.
		SwvRequestWatchpointTrace request = new SwvRequestWatchpointTrace(SwvRequestWatchpointTrace.FnGetWindowElements, 0, 1048576);
		request.post(manager);

		Object[] rows = request.getData().getData();
		assertEquals(request.getData().elementsAvailable, rows.length);
		int written = -1;
		for (int i = 0; i < rows.length; i++)
		{
			SwvExpTraceDataItem row = (SwvExpTraceDataItem) rows[i];
			assertEquals(2, row.getWatchUnit());
			assertEquals(SwvExpTraceDataItem.TYPE_DATA_WRITE, row.getAccessType());
			// after the write, each simulated tick increments the traced variable
			written = row.getValue() == 0x1234 ? i : written;
			// Rows from the write onward must count up by one: with written = 3, the row at i = 5
			// must hold 0x1236, and rows before the write are not checked.
			assertTrue(written < 0 || row.getValue() == 0x1234 + i - written);
		}
		assertTrue("the write is logged", written >= 0);
	}

	@Test
	public void rowsAreKeptWhenTheReplyHoldsFewerElementsThanItCounts() throws Exception
	{
		SwvExpTraceData data = SwvExpTraceData.getDefault();
		data.reset();
		data.parsePayload(traceLog(1, 7), 0, 0);
		try
		{
			// This payload counts two elements but holds only one, so the parse must fail.
			data.parsePayload(traceLog(2, 9), 0, 0);
			fail("a count larger than the payload must be refused");
		}
		catch (Exception expected)
		{
			// the count is checked before any row is read
		}
		// The single row from the first parse is still there after the refused parse.
		assertEquals(1, data.getChildren().length);
		assertEquals(7, ((SwvExpTraceDataItem) data.getChildren()[0]).getValue());
	}

	@Test
	public void valueWithTheHighBitSetIsShownAsUnsignedHex() throws Exception
	{
		SwvExpTraceData data = SwvExpTraceData.getDefault();
		data.reset();
		// -1 sets all 32 bits, so a signed display would show a negative number where the unsigned
		// hex is expected.
		data.parsePayload(traceLog(1, -1), 0, 0);
		assertEquals("0xffffffff", ((SwvExpTraceDataItem) data.getChildren()[0]).format(SwvExpTraceDataItem.VALUE));
	}

	@Test
	public void nakReplyIsNotDecodedAsATraceLog()
	{
		SwvRequestWatchpointTrace request = new SwvRequestWatchpointTrace((byte) 7, 0, 1);
		try
		{
			request.post(manager);
			fail("the probe refuses sub-request 7");
		}
		catch (SwvException expected)
		{
			// the view only traces it and keeps its rows
		}
		// A refused request leaves no reply data at all, not even an empty log.
		assertNull(request.getData());
	}

	/**
	 * @return a 0x27 reply payload that counts <code>count</code> elements but holds one, of value
	 *         <code>value</code>
	 */
	private static byte[] traceLog(int count, int value)
	{
		// The layout is a 52-byte header with the count at offset 0, followed by one 16-byte
		// element with the access type at byte 8, 4 at byte 9, and the value from byte 10.
		byte[] payload = new byte[52 + 16];
		SwvPacket.int2bytes(count, payload, 0);
		payload[52 + 8] = SwvExpTraceDataItem.TYPE_DATA_WRITE;
		payload[52 + 9] = 4;
		SwvPacket.int2bytes(value, payload, 52 + 10);
		return payload;
	}
}
