/* Stand-in for CDT's org.eclipse.cdt.dsf.mi.service.command.output.MIVarCreateInfo (CDT is not served by any registry): the result of -var-create. */
package org.eclipse.cdt.dsf.mi.service.command.output;

/**
 * Result of -var-create: the type and value of the variable object.
 */
public class MIVarCreateInfo extends MIInfo {

	private final String fType;
	private final String fValue;

	public MIVarCreateInfo(String type, String value) {
		fType = type;
		fValue = value;
	}

	public String getType() {
		return fType;
	}

	public String getValue() {
		return fValue;
	}
}
