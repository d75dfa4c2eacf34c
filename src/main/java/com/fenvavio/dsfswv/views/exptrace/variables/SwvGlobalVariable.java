package com.fenvavio.dsfswv.views.exptrace.variables;

import org.eclipse.cdt.core.dom.ast.IVariable;

/**
 * A global variable is a wrapper class around the IVariable interface.
 */
public class SwvGlobalVariable {
	private String name;
	private IVariable variable;

	
	/**
	 * Both arguments are stored as given; neither is checked for null.
	 */
	public SwvGlobalVariable(String name, IVariable variable) {
		this.name = name;
		this.variable = variable;
	}


	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}

	
	/**
	 * @return Returns the variable.
	 */
	public IVariable getVariable() {
		return variable;
	}
}
