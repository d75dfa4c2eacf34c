/*
 * Exercises the packet manager end to end. Most tests post request packets through one manager
 * taken from the class-wide probe link and check the fields each reply decodes into. Other tests
 * build their own manager around a scripted or echo server. A post returns once the reply has been
 * decoded into the packet object, or throws SwvException. Tests on the shared manager switch the
 * collections they start back off before ending, because target state carries over from one test
 * to the next. ScriptedServer stands in for the probe by feeding its script's output straight to
 * the listener it was given.
 */
package com.fenvavio.dsfswv.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenvavio.debugcommon.stub.IStubServerListener;
import com.fenvavio.debugcommon.swv.SwvException;
import com.fenvavio.debugcommon.swv.SwvPacketServer;
import com.fenvavio.dsfswv.ProbeLink;
import com.fenvavio.dsfswv.packets.SwvConfigureIntSample;
import com.fenvavio.dsfswv.packets.SwvConfigureIntStatistics;
import com.fenvavio.dsfswv.packets.SwvConfigureIntTraceAndOSEvent;
import com.fenvavio.dsfswv.packets.SwvConfigurePCSample;
import com.fenvavio.dsfswv.packets.SwvConfigureWatchTrace;
import com.fenvavio.dsfswv.packets.SwvConfigureWatchpointForTrace;
import com.fenvavio.dsfswv.packets.SwvFindSymbolsByName;
import com.fenvavio.dsfswv.packets.SwvInitializationRequest;
import com.fenvavio.dsfswv.packets.SwvLoadELFSymbols;
import com.fenvavio.dsfswv.packets.SwvPacket;
import com.fenvavio.dsfswv.packets.SwvReadMemory;
import com.fenvavio.dsfswv.packets.SwvRequestBaudRateAndConnect;
import com.fenvavio.dsfswv.packets.SwvRequestIntStatistics;
import com.fenvavio.dsfswv.packets.SwvResetIntStatistics;
import com.fenvavio.dsfswv.packets.SwvWriteMemory;
import com.fenvavio.dsfswv.packets.replies.SwvSymbolInfo;
import com.fenvavio.dsfswv.views.interrupt.model.SwvInterruptHeader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.Function;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SwvManagerTest
{
	/**
	 * A class rule, so the probe link is set up once for the whole class; connect copies its
	 * manager into the static field before any test runs.
	 */
	@ClassRule
	public static final ProbeLink	link	= new ProbeLink();
	/**
	 * Shared by every test that talks to the real link, so a feature left enabled by one test is
	 * still on in the next; this is why tests end with disabling posts.
	 */
	private static SwvManager		manager;

	/**
	 * A fresh folder for each test, removed afterwards; it holds the C source and ELF file.
	 */
	@Rule
	public TemporaryFolder			folder	= new TemporaryFolder();

	@BeforeClass
	public static void connect()
	{
		manager = link.manager;
	}

	@Test
	public void clockDetectReplyIsDecoded() throws Exception
	{
		// GET_BAUD_AND_CLOCK asks for the baud rate and core clock; the link must report a 72 MHz
		// core clock.
		SwvRequestBaudRateAndConnect detect = new SwvRequestBaudRateAndConnect(SwvRequestBaudRateAndConnect.GET_BAUD_AND_CLOCK);
		detect.post(manager);
		assertEquals(72000000, detect.coreClock);
	}

	@Test
	public void configureRepliesAreDecoded() throws Exception
	{
		// The decoded reply must carry the same sample rate that was sent, and a cpi of 1.
		SwvConfigurePCSample sample = new SwvConfigurePCSample((byte) 1, 48828, true);
		sample.post(manager);
		assertEquals(48828, sample.sampleRate);
		assertEquals(1, sample.cpi);
		// One-shot watch trace; the reply must show it enabled with a buffer size of 512.
		SwvConfigureWatchTrace watch = new SwvConfigureWatchTrace((byte) 1, 512, SwvConfigureWatchTrace.ONE_SHOT, (byte) 1, null);
		watch.post(manager);
		assertEquals(1, watch.enabled);
		assertEquals(512, watch.buffer_size);
		// in the order the data trace view passes them: size code, then trace type
		SwvConfigureWatchpointForTrace unit = new SwvConfigureWatchpointForTrace((byte) 1, 2, SwvConfigureWatchpointForTrace.TypeHalfwordAddress,
				SwvConfigureWatchpointForTrace.TraceTypeValue, SwvConfigureWatchpointForTrace.TraceWrites, 0x20000200, 0);
		// The reply must mark the unit in use, return the address in addressCount and echo the
		// access type.
		unit.post(manager);
		assertEquals(SwvConfigureWatchpointForTrace.StateInUse, unit.state);
		assertEquals(0x20000200, unit.addressCount);
		assertEquals(SwvConfigureWatchpointForTrace.TraceWrites, unit.accessType);
		// The first post passes a buffer count of 2048; the second, without one, must return the
		// four task names.
		SwvConfigureIntTraceAndOSEvent size = new SwvConfigureIntTraceAndOSEvent(SwvPacket.ConfigureRTOS, true, 2048, true);
		size.post(manager);
		assertEquals(2048, size.getBufferCount());
		SwvConfigureIntTraceAndOSEvent start = new SwvConfigureIntTraceAndOSEvent(SwvPacket.ConfigureRTOS, true);
		start.post(manager);
		assertArrayEquals(new String[] { "Idle", "Task1", "Task2", "Task3" }, start.getNameList());
		// Switch off each feature enabled above, so the shared manager goes into the next test
		// idle.
		new SwvConfigurePCSample((byte) 0, 0, false).post(manager);
		new SwvConfigureWatchTrace((byte) 0).post(manager);
		new SwvConfigureWatchpointForTrace((byte) 0, 2).post(manager);
		new SwvConfigureIntTraceAndOSEvent(SwvPacket.ConfigureRTOS, false).post(manager);
	}

	@Test
	public void requestAndResetFollowTheCollection() throws Exception
	{
		// Enable interrupt sampling and statistics, then wait 50 ms so the target logs some
		// interrupts.
		new SwvConfigureIntSample(true).post(manager);
		new SwvConfigureIntStatistics(true).post(manager);
		Thread.sleep(50);
		SwvRequestIntStatistics request = new SwvRequestIntStatistics();
		request.post(manager);
		SwvInterruptHeader header = request.getInterruptHeader();
		// SysTick every 1 ms, Timer every 2.5 ms, UART every 7 ms
		assertEquals(3, header.getDataGroup(0).rows);
		// In 50 ms the rates above give 50/1 + 50/2.5 + 50/7 ≈ 50 + 20 + 7 entries; this is
		// checked as a lower bound only.
		assertTrue(header.totalSamples >= 50 + 20 + 7);
		// Sampling stops before the reset, so no new entries arrive before the next request; its
		// rows and total must both be 0.
		new SwvConfigureIntSample(false).post(manager);
		new SwvResetIntStatistics().post(manager);
		request = new SwvRequestIntStatistics();
		request.post(manager);
		assertEquals(0, request.getInterruptHeader().getDataGroup(0).rows);
		assertEquals(0, request.getInterruptHeader().totalSamples);
		new SwvConfigureIntStatistics(false).post(manager);
	}

	@Test
	public void memoryWriteIsReadBack() throws Exception
	{
		// The byte is the element size and the short the count (see the "1 x 4 bytes" message
		// below), so this writes 2 × 2 = 4 bytes and reads them back; status 0 means success.
		SwvWriteMemory write = new SwvWriteMemory(0x20000100, (byte) 2, (short) 2, new byte[] { 1, 2, 3, 4 });
		write.post(manager);
		assertEquals(0, write.getStatus());
		SwvReadMemory read = new SwvReadMemory(0x20000100, (byte) 2, (short) 2);
		read.post(manager);
		assertEquals(0, read.getStatus());
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, read.getBytes());
		// 0x30000000 must be rejected with status 1 and a message giving count, size and address.
		SwvReadMemory unmapped = new SwvReadMemory(0x30000000, (byte) 4, (short) 1);
		unmapped.post(manager);
		assertEquals(1, unmapped.getStatus());
		assertTrue(unmapped.getMessage(), unmapped.getMessage().startsWith("Cannot read 1 x 4 bytes at 0x30000000"));
		// An element size of 3 must be refused with status 1.
		SwvWriteMemory odd = new SwvWriteMemory(0x20000100, (byte) 3, (short) 1, new byte[3]);
		odd.post(manager);
		assertEquals(1, odd.getStatus());
		assertTrue(odd.getMessage(), odd.getMessage().startsWith("Cannot write 1 x 3 bytes"));
	}

	@Test
	public void elfSymbolsAreLoadedAndFound() throws Exception
	{
		File source = folder.newFile("app.c");
		File elf = new File(folder.getRoot(), "app.elf");
		// A 4-byte int and a 2-byte short, so that the symbol sizes can be checked below.
		Files.writeString(source.toPath(), "int counter = 5;\nshort level;\nint main(void) { return counter + level; }\n");
		Process gcc;
		try
		{
			// start throws IOException when gcc cannot be run; null then makes the assumption
			// below skip the test instead of failing it.
			gcc = new ProcessBuilder("gcc", "-o", elf.getPath(), source.getPath()).inheritIO().start();
		} catch (IOException e)
		{
			gcc = null;
		}
		// Also skips when gcc exits non-zero; because && short-circuits, waitFor is only called
		// when start succeeded.
		Assume.assumeTrue("gcc is needed", gcc != null && gcc.waitFor() == 0);
		SwvLoadELFSymbols load = new SwvLoadELFSymbols(SwvLoadELFSymbols.FnLoadFile, SwvLoadELFSymbols.FileStateLeaveOpen, elf.getPath());
		load.post(manager);
		// The load must succeed, find at least the three symbols defined above and report the path
		// it was given.
		assertTrue(load.getSuccess());
		assertTrue(load.getSymbolCount() >= 3);
		assertEquals(elf.getPath(), load.getElfFile());
		// EXACT lookup of two names; results must come back in request order, with sizes 2 and 4
		// taken from the C types.
		SwvFindSymbolsByName find = new SwvFindSymbolsByName(SwvFindSymbolsByName.EXACT, (short) 0, new String[] { "level", "counter" });
		find.post(manager);
		SwvSymbolInfo[] info = find.getSymbolAllInfo();
		assertEquals(2, info.length);
		assertEquals("level", info[0].name);
		assertEquals(2, info[0].size);
		assertEquals("counter", info[1].name);
		assertEquals(4, info[1].size);
		assertTrue(info[1].address != 0);
		// An unknown name gives null from getSymbolInfo, not an exception.
		SwvFindSymbolsByName missing = new SwvFindSymbolsByName(SwvFindSymbolsByName.EXACT, (short) 0, "missing");
		missing.post(manager);
		assertNull(missing.getSymbolInfo());
	}

	@Test
	public void nakFailsThePostWithItsMessage() throws Exception
	{
		// The link must answer function code 7 with a NAK, which post raises as a SwvException
		// carrying the packet class name and the NAK text.
		SwvRequestBaudRateAndConnect bad = new SwvRequestBaudRateAndConnect((byte) 7);
		try
		{
			bad.post(manager);
			fail();
		} catch (SwvException e)
		{
			assertEquals("SwvRequestBaudRateAndConnect: bad function 7", e.getMessage());
		}
		// a NAK is not decoded as data
		assertEquals(50000000, bad.baud);
	}

	@Test
	public void unmatchedRepliesAreSkippedByTheirLength() throws Exception
	{
		// The script answers with a stream that mixes noise and look-alike replies; the manager
		// must decode only the packet whose command and sequence match, skipping the others by
		// their length field.
		ScriptedServer scripted = new ScriptedServer(request -> {
			// a reply to the request with every field 0, and the right one
			byte[] stale = new byte[4 + 18];
			// Header bytes 0 and 1 copy command and sequence from the request; byte 2 is the
			// payload length 18; byte 3, the high length byte, stays 0.
			System.arraycopy(request, 0, stale, 0, 2);
			stale[2] = 18;
			byte[] reply = stale.clone();
			// The real reply differs from the stale one only in the clock, at payload offset 13
			// (packet offset 17).
			SwvPacket.int2bytes(72000000, reply, 4 + 13);
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			// a byte that starts no packet, a reply to a sequence nothing waits for (its payload
			// looks like a reply to the request), the reply, and the reply again
			buffer.write(0x80);
			// A header with a sequence one past the request's and a length of 22, so the stale
			// packet that follows is read as its payload.
			buffer.writeBytes(new byte[] { request[0], (byte) (request[1] + 1), (byte) stale.length, 0 });
			buffer.writeBytes(stale);
			buffer.writeBytes(reply);
			buffer.writeBytes(stale);
			return buffer.toByteArray();
		});
		SwvManager scriptedManager = new SwvManager(null, false, scripted);
		try
		{
			SwvRequestBaudRateAndConnect detect = new SwvRequestBaudRateAndConnect(SwvRequestBaudRateAndConnect.GET_BAUD_AND_CLOCK);
			detect.post(scriptedManager);
			assertEquals(72000000, detect.coreClock);
			// error holds the last SwvException raised while the buffer was fed in; it must name
			// command 3, sequence 0.
			assertTrue(scripted.error.getMessage(), scripted.error.getMessage().endsWith("command 3, sequence 0"));
		} finally
		{
			// kill runs in finally, so the manager is shut down even when an assertion fails.
			scriptedManager.kill();
		}
	}

	@Test
	public void unansweredPacketTimesOut() throws Exception
	{
		// The property must take effect while the manager is built, because it is cleared before
		// any post; the value 1 gives the 1000 ms wait named in the expected message.
		System.setProperty("com.fenvavio.swv.timeout", "1");
		SwvManager silent;
		try
		{
			// A script that returns null means the server never answers.
			silent = new SwvManager(null, false, new ScriptedServer(request -> null));
		} finally
		{
			System.clearProperty("com.fenvavio.swv.timeout");
		}
		try
		{
			long start = System.currentTimeMillis();
			try
			{
				new SwvInitializationRequest().post(silent);
				fail();
			} catch (SwvException e)
			{
				assertEquals("SwvInitializationRequest: No reply from the probe within 1000 ms", e.getMessage());
			}
			// The post must have waited the full timeout before it failed.
			assertTrue(System.currentTimeMillis() - start >= 1000);
			// while shutting down nothing is posted and nothing fails
			silent.shuttingDown = true;
			start = System.currentTimeMillis();
			new SwvInitializationRequest().post(silent);
			// With shuttingDown set, the post must return at once, without waiting or throwing.
			assertTrue(System.currentTimeMillis() - start < 1000);
		} finally
		{
			silent.kill();
		}
		// once killed, likewise
		assertFalse(silent.supportsSwv());
		new SwvInitializationRequest().post(silent);
	}

	@Test
	public void clientTestEchoesPostedPackets() throws Exception
	{
		// no probe: the plug-in's echo test client (SwvClientTest) is the only peer of the server
		SwvManager echo = new SwvManager(null, true, new SwvPacketServer());
		try
		{
			// The echo client sends the request bytes back as the reply, so the decoded fields
			// equal the values sent.
			SwvConfigurePCSample sample = new SwvConfigurePCSample((byte) 1, 12345, true);
			sample.post(echo);
			assertEquals(12345, sample.sampleRate);
			assertEquals(1, sample.cpi);
		} finally
		{
			echo.kill();
		}
	}

	/**
	 * A packet server whose probe side is a script: each post is answered at once with the buffer
	 * the script makes of the request, or not at all when it makes none.
	 */
	private static class ScriptedServer extends SwvPacketServer
	{
		/**
		 * Maps each request packet to the bytes the fake probe sends back; null means no reply.
		 */
		private final Function<byte[], byte[]>	script;
		/**
		 * Set through addListener; post passes replies to it on the posting thread.
		 */
		private IStubServerListener				listener;
		/**
		 * Last SwvException thrown by the listener while decoding; the test reads it after the
		 * post returns.
		 */
		SwvException							error;

		ScriptedServer(Function<byte[], byte[]> script)
		{
			this.script = script;
		}

		/**
		 * An empty run, so no server thread reads from a connection; replies come only from post.
		 */
		@Override
		public void run()
		{
		}

		@Override
		public void addListener(IStubServerListener listener)
		{
			this.listener = listener;
		}

		@Override
		public void post(byte[] request)
		{
			byte[] buffer = script.apply(request);
			try
			{
				if (buffer != null)
				{
					// Delivered on the caller's thread, so the reply is decoded before post
					// returns.
					listener.bufferReceived(buffer, buffer.length);
				}
			} catch (SwvException e)
			{
				error = e;
			}
		}
	}
}
