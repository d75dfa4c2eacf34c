/*
 * Builds reply packets byte by byte with Reply, hands them straight to each request's processReply
 * and checks the model objects the request fills. The profile and interrupt-statistics tests call
 * initialize on the default header first, because decoding updates that header. The profile test
 * decodes twice to show that rows persist across polls. The trace and host-string tests check how
 * the element layout depends on the command, and where decoding stops.
 */
package com.fenvavio.dsfswv.packets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fenvavio.dsfswv.TestPlugin;
import com.fenvavio.dsfswv.views.canvas.model.SwvInterruptTraceAndOSEventHeader;
import com.fenvavio.dsfswv.views.canvas.model.SwvInterruptTraceAndOSEventItem;
import com.fenvavio.dsfswv.views.hoststrings.SwvHostStringList;
import com.fenvavio.dsfswv.views.hoststrings.model.SwvHostStringItem;
import com.fenvavio.dsfswv.views.interrupt.model.SwvInterruptDataGroup;
import com.fenvavio.dsfswv.views.interrupt.model.SwvInterruptDataItem;
import com.fenvavio.dsfswv.views.interrupt.model.SwvInterruptHeader;
import com.fenvavio.dsfswv.views.profile.model.SwvProfileDataGroup;
import com.fenvavio.dsfswv.views.profile.model.SwvProfileDataItem;
import com.fenvavio.dsfswv.views.profile.model.SwvProfileHeader;

import java.io.ByteArrayOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Decoding of the large replies (Profile 0x22, IntStats 0x23, Trace 0x24/0x26, HostStrings 0x25)
 * into the models the views show, from replies laid out field by field.
 */
public class SwvLargeReplyTest
{
	/**
	 * Starts the test plug-in once, before any test runs.
	 */
	@BeforeClass
	public static void plugin() throws Exception
	{
		TestPlugin.start();
	}

	/** A reply packet: command, sequence 0, length, then the payload. */
	static class Reply extends ByteArrayOutputStream
	{
		Reply(int cmd)
		{
			// Command, sequence 0 and a 16-bit length placeholder that packet() fills in.
			u8(cmd).u8(0).u16(0);
		}

		Reply u8(int v)
		{
			write(v);
			return this;
		}

		Reply u16(int v)
		{
			// Multi-byte fields are little-endian, low byte first.
			return u8(v).u8(v >> 8);
		}

		Reply u32(long v)
		{
			return u16((int) v).u16((int) (v >> 16));
		}

		Reply f64(double v)
		{
			long bits = Double.doubleToLongBits(v);
			// A double is written as its IEEE bits, low word first.
			return u32(bits).u32(bits >>> 32);
		}

		Reply str(String s)
		{
			writeBytes(s.getBytes());
			// A string is written as its bytes followed by a 0 terminator.
			return u8(0);
		}

		byte[] packet()
		{
			byte[] b = toByteArray();
			// The length excludes the 4-byte header: 30 bytes in all gives 26, stored as 26 then
			// 0.
			b[2] = (byte) (b.length - 4);
			b[3] = (byte) ((b.length - 4) >> 8);
			return b;
		}
	}

	private static Reply profileRow(Reply r, String name, int start, int samples, double firstIn, double lastIn, int... bitmap)
	{
		// Row layout: a leading 1, name, start, end = start + 0x20, samples, first-in and last-in
		// times, their difference, then a bitmap byte count and the bitmap bytes.
		r.u32(1).str(name).u32(start).u32(start + 0x20).u32(samples).f64(firstIn).f64(lastIn).f64(lastIn - firstIn).u16(bitmap.length);
		for (int b : bitmap)
		{
			r.u8(b);
		}
		return r;
	}

	private static SwvProfileHeader profile(int mainSamples, int loopSamples)
	{
		Reply r = new Reply(0x22).u8(1).u8(0).u8(1).u8(0);
		// The 5 becomes the group's unknownCount and 1e6 performance counter 0; the loop below
		// adds counters 1 to 7 as 100 to 700.
		r.u8(0).u16(2).u8(56).u8(0x40).u32(5).u32(0x08000100).f64(1e6);
		for (int i = 1; i <= 7; i++)
		{
			r.f64(i * 100.0);
		}
		profileRow(r, "main", 0x100, mainSamples, 10, 900, 0x0F, 0x01);
		profileRow(r, "loop", 0x200, loopSamples, 20, 990, 0xFF, 0xFF);
		SwvRequestProfile request = new SwvRequestProfile();
		request.processReply(r.packet(), 0);
		// The packet sets the overrun flag, and every call checks it.
		assertTrue(request.getOverrun());
		return request.getProfileHeader();
	}

	@Test
	public void profileReplyFillsCountersAndRowsMatchedByNameAcrossPolls()
	{
		SwvProfileHeader.getDefault().initialize();
		SwvProfileHeader header = profile(15, 30);
		assertEquals(1, header.count);
		// 50 = 15 + 30 row samples + the 5 unknown.
		assertEquals(50, header.totalSamples);
		SwvProfileDataGroup group = header.getDataGroup(0);
		assertEquals(5, group.unknownCount);
		assertEquals(1e6, group.performanceCounters[0].value, 0);
		assertEquals(700.0, group.performanceCounters[7].value, 0);
		Object[] rows = header.getData();
		assertEquals(2, rows.length);
		SwvProfileDataItem main = (SwvProfileDataItem) rows[0];
		SwvProfileDataItem loop = (SwvProfileDataItem) rows[1];
		assertEquals("main", main.functionName);
		// 0x100 + 0x20.
		assertEquals(0x120, main.functionEndAddress);
		assertEquals(890.0, main.sepTime, 0);
		// Bitmap bytes 0x0F and 0x01 have 5 of 16 bits set; 5/16 = 31.25 %, shown as 31%.
		assertEquals("31% (5/16)", main.format(SwvProfileDataItem.COVERAGE_PERCENT));
		assertEquals("loop", loop.functionName);
		assertEquals(990.0, loop.lastInTime, 0);
		// 30 of 50 samples is 60 %.
		assertEquals(60, loop.getInt(SwvProfileDataItem.SAMPLES_PERCENT));
		// the next poll updates the same rows; the period share counts only the new samples
		header = profile(20, 40);
		assertEquals(2, header.getData().length);
		assertSame(loop, header.getData()[1]);
		assertEquals(40, loop.functionSamples);
		// The total rises from 50 to 65, so the period has 15 new samples, 10 of them loop's: 66
		// after truncation.
		assertEquals(66, loop.getInt(SwvProfileDataItem.PERIOD_SAMPLE_PERCENT));
	}

	@Test
	public void profileRowCutOffByTheBufferIsDropped()
	{
		SwvProfileHeader.getDefault().initialize();
		Reply r = new Reply(0x22).u8(1).u8(0).u8(0).u8(0);
		// The group announces two rows, but the packet ends after the first row's bitmap count of
		// 2, with no bitmap bytes; the expected result is one row with 7 samples.
		r.u8(0).u16(2).u8(0).u8(0).u32(0).u32(0).f64(1e6);
		r.u32(1).str("main").u32(0x100).u32(0x120).u32(7).f64(1).f64(2).f64(0);
		byte[] packet = r.u16(2).packet();
		SwvRequestProfile request = new SwvRequestProfile();
		request.processReply(packet, 0);
		assertEquals(1, request.getProfileHeader().getDataGroup(0).rows);
		assertEquals(1, request.getProfileHeader().getData().length);
		assertEquals(7, request.getProfileHeader().totalSamples);
	}

	@Test
	public void profileAddressWithTheTopBitSetShowsUnsigned()
	{
		SwvProfileHeader.getDefault().initialize();
		Reply r = new Reply(0x22).u8(1).u8(0).u8(0).u8(0);
		r.u8(0).u16(1).u8(0).u8(0).u32(0).u32(0).f64(1e6);
		// The address has its top bit set; once cast to int in u16 it must still format as
		// unsigned hex.
		r.u32(1).str("main").u32(0x80000100L).u32(0x80000120L).u32(7).f64(1).f64(2).f64(1);
		SwvRequestProfile request = new SwvRequestProfile();
		request.processReply(r.packet(), 0);
		SwvProfileDataItem main = (SwvProfileDataItem) request.getProfileHeader().getData()[0];
		assertEquals("0x80000100", main.format(SwvProfileDataItem.START_ADDRESS));
	}

	private static Reply intRow(Reply r, int vector, String name, int count, double base, boolean preempt)
	{
		// Vector byte, name, count and eight doubles base+1 to base+8, optionally followed by a
		// preemption block of four u32 and two u16.
		r.u8(vector).str(name).u32(count);
		for (int i = 1; i <= 8; i++)
		{
			r.f64(base + i);
		}
		if (preempt)
		{
			r.u32(1).u32(2).u32(3).u32(4).u16(5).u16(6);
		}
		return r;
	}

	@Test
	public void intStatisticsReplyReadsOverheadAndPreemptionBlocks()
	{
		SwvInterruptHeader.getDefault().initialize();
		// The 16 matches the two extra doubles, 1234 and 4321, written after 5e6.
		Reply r = new Reply(0x23).u8(1).u8(0).u8(3).u8(16);
		r.u8(0).u16(2).u8(1).u8(0).f64(5e6).f64(1234).f64(4321);
		intRow(r, 15, "SysTick", 10, 100, true);
		intRow(r, 16, "Timer", 4, 200, true);
		SwvRequestIntStatistics request = new SwvRequestIntStatistics();
		request.processReply(r.packet(), 0);
		SwvInterruptHeader header = request.getInterruptHeader();
		// 10 + 4.
		assertEquals(14, header.totalSamples);
		SwvInterruptDataGroup group = header.getDataGroup(0);
		assertEquals(1234.0, group.overheadTime, 0);
		assertEquals(4321.0, group.sleepTime, 0);
		Object[] rows = header.getData();
		assertEquals(2, rows.length);
		SwvInterruptDataItem sysTick = (SwvInterruptDataItem) rows[0];
		assertEquals(15, sysTick.intVector);
		// The fourth, fifth and eighth doubles of the row: 100+4, 100+5, 100+8.
		assertEquals(104.0, sysTick.minTimeBetween, 0);
		assertEquals(105.0, sysTick.maxTimeBetween, 0);
		assertEquals(108.0, sysTick.firstTimeRun, 0);
		// preempts comes from the third and fourth u32; missedExits from the second u16.
		assertArrayEquals(new int[] { 3, 4 }, sysTick.preempts);
		assertEquals(6, sysTick.missedExits);
		SwvInterruptDataItem timer = (SwvInterruptDataItem) rows[1];
		assertEquals("Timer", timer.intName);
		assertEquals(4, timer.intCount);
		assertEquals(201.0, timer.timeIn, 0);

		// overhead flagged, but without the 16 added bytes: no overhead block is read
		SwvInterruptHeader.getDefault().initialize();
		r = new Reply(0x23).u8(1).u8(0).u8(2).u8(0);
		intRow(r.u8(0).u16(1).u8(1).u8(0).f64(5e6), 17, "UART", 3, 300, false);
		request = new SwvRequestIntStatistics();
		request.processReply(r.packet(), 0);
		SwvInterruptDataItem uart = (SwvInterruptDataItem) request.getInterruptHeader().getData()[0];
		assertEquals("UART", uart.intName);
		assertEquals(3, uart.intCount);
		assertEquals(308.0, uart.firstTimeRun, 0);
	}

	private static SwvInterruptTraceAndOSEventHeader trace(byte cmd, byte sub, long delta)
	{
		// Two u32 counts, then first and last time, followed by 16 interrupt-info bytes in which
		// only entry 3 is set.
		Reply r = new Reply(cmd).u32(2).u32(4).f64(1000).f64(9000);
		for (int i = 0; i < 16; i++)
		{
			r.u8(i == 3 ? 0x0B : 0);
		}
		// Element count 2, first index 7, first event-log index 14, then a flag byte of 1 that
		// ret_asked reports.
		r.u16(2).u32(7).u32(14).u8(1).u8(0);
		for (int i = 0; i < 2; i++)
		{
			r.f64(1000 + i * 5000).u8(15 - i).u8(7);
			// Interrupt-trace elements carry a 16-bit delta and RTOS-trace elements a 32-bit one;
			// 2000000 fits only the wider field.
			if (cmd == SwvPacket.RequestIntTraceLog)
			{
				r.u16((int) delta);
			} else
			{
				r.u32(delta);
			}
		}
		SwvRequestIntTraceLogAndOSEvent request = new SwvRequestIntTraceLogAndOSEvent(cmd, sub, 0, 1);
		request.processReply(r.packet(), 0);
		return request.getHeader();
	}

	@Test
	public void traceReplyReadsHeaderAndElementsWithShortOrLongDelta()
	{
		SwvInterruptTraceAndOSEventHeader header = trace(SwvPacket.RequestIntTraceLog, SwvRequestIntTraceLogAndOSEvent.COUNT_WINDOW, 3000);
		assertEquals(2, header.count_el);
		assertEquals(4, header.count_ev_log);
		assertEquals(9000.0, header.last_time, 0);
		assertEquals(0x0B, header.interruptInfo[3]);
		assertEquals(2, header.element_count);
		assertEquals(7, header.first_index);
		assertEquals(14, header.first_ev_log);
		assertTrue(header.ret_asked);
		SwvInterruptTraceAndOSEventItem second = (SwvInterruptTraceAndOSEventItem) header.getChildren()[1];
		// The second element's time is 1000 + 1 × 5000 and its interrupt number 15 − 1.
		assertEquals(6000.0, second.ts, 0);
		assertEquals(14, second.int_num);
		assertEquals(7, second.int_trans);
		assertEquals(3000, second.delta);

		header = trace(SwvPacket.RequestRTOSTrace, SwvRequestIntTraceLogAndOSEvent.COUNT_WINDOW, 2000000);
		assertEquals(2, header.getChildren().length);
		assertEquals(2000000, ((SwvInterruptTraceAndOSEventItem) header.getChildren()[1]).delta);

		// AVAILABLE: the header only
		header = trace(SwvPacket.RequestIntTraceLog, SwvRequestIntTraceLogAndOSEvent.AVAILABLE, 3000);
		// With AVAILABLE the counts are still decoded, but the elements in the packet are not
		// read.
		assertEquals(2, header.count_el);
		assertEquals(0, header.element_count);
		assertEquals(0, header.getChildren().length);
	}

	@Test
	public void hostStringsReplyStopsWhereTheBufferEnds()
	{
		// The count says 3, but only two strings follow; decoding must stop at the end of the
		// buffer without raising an error.
		Reply r = new Reply(0x25).u32(3).f64(1e8).f64(3e8).u32(3).u32(0).u8(1).u8(0).u16(0);
		// Each string is a time, then four bytes and zero-terminated text; here the second byte is
		// read as color, the fourth as index, and the third as reg.
		r.f64(1e8).u8(0).u8(2).u8(0).u8(1).str("count 0x0001");
		r.f64(2e8).u8(0).u8(5).u8(1).u8(0).str("tick");
		SwvRequestHostStrings request = new SwvRequestHostStrings(SwvRequestHostStrings.ALL, 0, 0);
		request.processReply(r.packet(), 0);
		assertFalse(request.isError());
		SwvHostStringList list = request.getHostStrings();
		assertEquals(3, list.count);
		assertEquals(3e8, list.last_time, 0);
		assertTrue(list.returned_all);
		Object[] items = list.getData();
		assertEquals(2, items.length);
		SwvHostStringItem first = (SwvHostStringItem) items[0];
		assertEquals("count 0x0001", first.text);
		assertEquals(2, first.color);
		assertEquals(1, first.index);
		SwvHostStringItem second = (SwvHostStringItem) items[1];
		assertEquals(2e8, second.time, 0);
		assertEquals(1, second.reg);
		assertEquals("tick", second.text);
	}
}
