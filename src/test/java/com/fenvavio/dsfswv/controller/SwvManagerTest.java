package com.fenvavio.dsfswv.controller;

import static org.junit.Assert.assertEquals;

import com.fenvavio.debugcommon.swv.SwvPacketServer;
import com.fenvavio.dsfswv.TestPlugin;
import com.fenvavio.dsfswv.packets.SwvRequestBaudRateAndConnect;
import com.fenvavio.dsfswv.stubs.probe.SwvProbe;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SwvManagerTest
{
	private static SwvPacketServer	server;
	private static SwvProbe			probe;
	private static SwvManager		manager;

	@BeforeClass
	public static void connect() throws Exception
	{
		TestPlugin.start();
		server = new SwvPacketServer();
		server.run();
		probe = new SwvProbe(server.getPort());
		probe.start();
		manager = new SwvManager(null, false, server);
	}

	@AfterClass
	public static void disconnect()
	{
		manager.kill();
		probe.stop();
	}

	@Test
	public void clockDetectReplyIsDecoded() throws Exception
	{
		SwvRequestBaudRateAndConnect detect = new SwvRequestBaudRateAndConnect(SwvRequestBaudRateAndConnect.GET_BAUD_AND_CLOCK);
		detect.post(manager);
		assertEquals(72000000, detect.coreClock);
	}
}
