/*
 * Checks SwvPacket's byte conversions and the framing of a few requests and replies, with no probe
 * attached. Values are stored little-endian. A packet is a 4-byte header (command, sequence,
 * 16-bit payload length) followed by its payload. processReply parses a reply that starts at a
 * given offset inside a larger buffer. The plugin is started once before the tests.
 */
package com.fenvavio.dsfswv.packets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.fenvavio.dsfswv.TestPlugin;

import org.junit.BeforeClass;
import org.junit.Test;

public class SwvPacketTest
{
	@BeforeClass
	public static void startPlugin() throws Exception
	{
		TestPlugin.start();
	}

	@Test
	public void intIsLittleEndian()
	{
		byte[] data = new byte[6];
		// Writing 0x12345678 at offset 1 puts its lowest byte 0x78 at index 1 and 0x12 at index 4;
		// the return is the 4 bytes written.
		assertEquals(4, SwvPacket.int2bytes(0x12345678, data, 1));
		assertEquals(0x78, data[1] & 0xff);
		assertEquals(0x12, data[4]);
		assertEquals(0x12345678, SwvPacket.bytes2int(data, 1));
		SwvPacket.int2bytes(0x80000001, data, 0);
		assertEquals(0x80000001, SwvPacket.bytes2int(data, 0));
	}

	@Test
	public void shortIsSignedAndHeaderLengthIsMasked()
	{
		// The header sits at offset 2: command 0x31, sequence 5, length bytes 0xff 0xff. Read as a
		// short these give -1, but the header length is taken unsigned, giving 65535.
		byte[] data = { 9, 9, 0x31, 5, (byte) 0xff, (byte) 0xff };
		assertEquals(-1, SwvPacket.bytes2short(data, 4));
		assertEquals(65535, SwvPacket.getLengthFromPacket(data, 2));
		assertEquals(0x31, SwvPacket.getCommandFromPacket(data, 2));
		assertEquals(5, SwvPacket.getSequenceFromPacket(data, 2));
		// a header read past the end of the buffer gives 0
		assertEquals(0, SwvPacket.getSequenceFromPacket(data, 5));
		assertEquals(2, SwvPacket.short2bytes((short) 0x1234, data, 0));
		assertArrayEquals(new byte[] { 0x34, 0x12 }, new byte[] { data[0], data[1] });
	}

	@Test
	public void doubleIsLsbFirst()
	{
		byte[] data = new byte[9];
		// 1.0 has IEEE 754 bits 0x3FF0000000000000. Written low byte first from offset 1, 0x3f
		// lands at index 8, 0xf0 at index 7 and zeros below.
		assertEquals(8, SwvPacket.double2bytes(1.0, data, 1));
		assertEquals(0x3f, data[8]);
		assertEquals((byte) 0xf0, data[7]);
		assertEquals(0, data[1]);
		assertEquals(Double.doubleToLongBits(1.0), SwvPacket.bytes2long(data, 1));
		assertEquals(1.0, SwvPacket.bytes2double(data, 1), 0);
		SwvPacket.double2bytes(-2.5e9, data, 0);
		assertEquals(-2.5e9, SwvPacket.bytes2double(data, 0), 0);
	}

	@Test
	public void stringsAreNulTerminated()
	{
		byte[] data = { 1, 1, 1, 1, 'c' };
		// string2bytes returns the character count plus one for the NUL; null writes only the NUL.
		// bytes2String stops at a NUL or at the buffer end, so 'c' with no NUL reads as "c", and
		// offset 9 gives an empty string.
		assertEquals(3, SwvPacket.string2bytes("ab", data, 1));
		assertArrayEquals(new byte[] { 1, 'a', 'b', 0, 'c' }, data);
		assertEquals(1, SwvPacket.string2bytes(null, data, 0));
		assertEquals(0, data[0]);
		assertEquals("ab", SwvPacket.bytes2String(data, 1));
		assertEquals("c", SwvPacket.bytes2String(data, 4));
		assertEquals("", SwvPacket.bytes2String(data, 9));
	}

	@Test
	public void toBytesFramesTheRequestAndProcessReplyFindsTheReply()
	{
		SwvReadMemory read = new SwvReadMemory(0x20000010, (byte) 2, (short) 3);
		read.setSequence((byte) 5);
		// The 8-byte payload is 1, the address low byte first, size 2, then count 3 as a short. A
		// request with no fields is just its header.
		assertArrayEquals(new byte[] { 0x31, 5, 8, 0, 1, 0x10, 0, 0, 0x20, 2, 3, 0 }, read.toBytes());
		assertArrayEquals(new byte[] { 1, 0, 0, 0 }, new SwvInitializationRequest().toBytes());

		// a reply after two stray bytes; it declares 7 payload bytes, of which 6 arrived
		byte[] reply = { 7, 7, 0x31, 5, 7, 0, 0, 2, 0, 0x34, 0x12, 0x78 };
		// The return is the reply's size, 4 header bytes plus the declared 7, not a buffer offset.
		// getBytes holds only the 3 data bytes that arrived.
		assertEquals(11, read.processReply(reply, 2));
		assertEquals(0, read.getStatus());
		assertArrayEquals(new byte[] { 0x34, 0x12, 0x78 }, read.getBytes());
	}

	@Test
	public void createCopyTakesTheRangeFromStartToEnd()
	{
		byte[] data = { 1, 2, 3, 4, 5 };
		// The end index is exclusive, so 1 to 3 copies the elements at 1 and 2.
		assertArrayEquals(new byte[] { 2, 3 }, new SwvResetProfile().createCopy(data, 1, 3));
	}

	@Test
	public void intTraceTwoArgumentFormSendsStartOrStop()
	{
		// The first payload byte is 3 for start and 0 for stop.
		assertEquals(3, new SwvConfigureIntTraceAndOSEvent(SwvPacket.ConfigureRTOS, true).toBytes()[4]);
		SwvConfigureIntTraceAndOSEvent stop = new SwvConfigureIntTraceAndOSEvent(SwvPacket.ConfigureRTOS, false);
		assertEquals(0, stop.toBytes()[4]);
		// a reply with one name after three stray bytes
		byte[] reply = new byte[28];
		// Header at index 3: command 0x1C, sequence 0, 21 payload bytes. Payload byte 18 is 1,
		// followed by 'A' and its NUL.
		reply[3] = 0x1C;
		reply[5] = 21;
		reply[25] = 1;
		reply[26] = 'A';
		stop.processReply(reply, 3);
		assertArrayEquals(new String[] { "A" }, stop.getNameList());
	}

	@Test
	public void replyFieldsAreReadUpToTheReplyEndNotTheBufferEnd()
	{
		// a watchpoint state-only reply, then the next reply in the same buffer
		byte[] data = { 0x14, 0, 1, 0, 0, 0x14, 1, 1, 0, 1 };
		SwvConfigureWatchpointForTrace free = new SwvConfigureWatchpointForTrace((byte) 2, 1);
		// The first reply declares one payload byte, so 4 + 1 = 5 is returned and type stays 0
		// rather than being read from the next reply.
		assertEquals(5, free.processReply(data, 0));
		assertEquals(SwvConfigureWatchpointForTrace.StateFree, free.state);
		assertEquals(0, free.type);
		// a bad-packet count without overflow packets, then the same next reply
		data = new byte[] { 5, 0, 11, 0, 3, 0, 0, 0, 1, 0, 0, 100, 0, 0, 0, 0x14, 1, 1, 0 };
		SwvRequestBadPacketCount count = new SwvRequestBadPacketCount();
		// Length 11 gives 15. packets is 100 from payload bytes 7 to 10, and overflowPackets,
		// which would lie past them, stays 0.
		assertEquals(15, count.processReply(data, 0));
		assertEquals(100, count.packets);
		assertEquals(0, count.overflowPackets);
	}
}
