/* Stand-in for the maker's com.fenvavio.dsfdebug.dsf.services.StubSwvService (the maker's plug-ins are served by no registry): the DSF service that links a session to the probe's SWV packet server. */
package com.fenvavio.dsfdebug.dsf.services;

import com.fenvavio.debugcommon.swv.SwvPacketServer;
import com.fenvavio.dsfdebug.dsf.commands.info.StubMonCapabilitiesInfo;

import org.eclipse.cdt.dsf.service.AbstractDsfService;
import org.eclipse.cdt.dsf.service.DsfSession;

/**
 * The SWV service of a session: the packet server of its probe and the probe's capabilities.
 */
public class StubSwvService extends AbstractDsfService {

	private final SwvPacketServer fPacketServer;
	private final StubMonCapabilitiesInfo fCapabilities;

	public StubSwvService(DsfSession session, SwvPacketServer packetServer, StubMonCapabilitiesInfo capabilities) {
		super(session);
		fPacketServer = packetServer;
		fCapabilities = capabilities;
	}

	public SwvPacketServer getPacketServer() {
		return fPacketServer;
	}

	public StubMonCapabilitiesInfo getCapabilities() {
		return fCapabilities;
	}
}
