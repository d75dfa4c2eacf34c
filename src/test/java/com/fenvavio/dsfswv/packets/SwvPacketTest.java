package com.fenvavio.dsfswv.packets;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SwvPacketTest
{
	@Test
	public void intIsLittleEndian()
	{
		byte[] data = new byte[4];
		SwvPacket.int2bytes(0x12345678, data, 0);
		assertEquals(0x78, data[0] & 0xff);
		assertEquals(0x12345678, SwvPacket.bytes2int(data, 0));
	}
}
