/* Stand-in for the maker's com.fenvavio.dsfdebug.dsf.commands.info.StubMonCapabilitiesInfo (the maker's plug-ins are served by no registry): the capabilities a probe reports. */
package com.fenvavio.dsfdebug.dsf.commands.info;

/**
 * Capabilities of the probe.
 */
public class StubMonCapabilitiesInfo {

	private final char fLicenseInfo;

	/**
	 * @param licenseInfo the licence capability the probe reports
	 */
	public StubMonCapabilitiesInfo(char licenseInfo) {
		fLicenseInfo = licenseInfo;
	}

	/**
	 * @return the probe's licence capability ('r' = restricted, 'e' = evaluation, 0 = unknown)
	 */
	public char getLicenseInfo() {
		return fLicenseInfo;
	}
}
