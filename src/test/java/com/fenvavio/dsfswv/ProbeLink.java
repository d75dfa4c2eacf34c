package com.fenvavio.dsfswv;

import com.fenvavio.debugcommon.swv.SwvPacketServer;
import com.fenvavio.dsfswv.controller.SwvManager;
import com.fenvavio.dsfswv.stubs.probe.SwvProbe;

import org.junit.rules.ExternalResource;

/**
 * Test harness: the plug-in started outside Eclipse and a SwvManager linked through a packet server
 * to the probe stand-in, for a test class (use as a ClassRule).
 */
public class ProbeLink extends ExternalResource
{
	private SwvProbe	probe;
	public SwvManager	manager;

	@Override
	protected void before() throws Throwable
	{
		TestPlugin.start();
		SwvPacketServer server = new SwvPacketServer();
		server.run();
		probe = new SwvProbe(server.getPort());
		probe.start();
		manager = new SwvManager(null, false, server);
	}

	@Override
	protected void after()
	{
		manager.kill();
		probe.stop();
	}
}
