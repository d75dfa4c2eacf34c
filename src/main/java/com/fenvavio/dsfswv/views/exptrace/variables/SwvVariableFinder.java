package com.fenvavio.dsfswv.views.exptrace.variables;

import com.fenvavio.dsfswv.controller.AbstractSwvTarget;
import com.fenvavio.dsfswv.views.helpers.SvwGlobalVariableLookup;
import com.fenvavio.utils.general.Reporter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.cdt.core.IBinaryParser.IBinaryObject;
import org.eclipse.cdt.core.IBinaryParser.ISymbol;
import org.eclipse.cdt.core.dom.ast.IVariable;
import org.eclipse.cdt.debug.core.model.IExecFileInfo;
import org.eclipse.cdt.debug.core.model.IGlobalVariableDescriptor;
import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IDebugTarget;

/**
 * A utility class which helps find IVariables in the code.
 */
public class SwvVariableFinder {

	/**
	 * Filled once in the constructor; later changes to the binary or project are not picked up.
	 */
	private SwvSimpleIVariable[] variables = null;
	private SwvSimpleIVariable[] nonNullVariables = null;
	private AbstractSwvTarget swvTarget = null;

	/**
	 * Constructor.
	 */
	public SwvVariableFinder(AbstractSwvTarget swvTarget) {
		// The lookup runs here, eagerly, so swvTarget must be non-null.
		this.swvTarget = swvTarget;
		//Use method that gets stuff from binary
		variables = getGlobalsFromBinary();
	}
	
	/*
	 * Get the global variable descriptors of the debug target
	 */
	private IGlobalVariableDescriptor[] getGlobals() {
		IGlobalVariableDescriptor[] globals = null;
		
		IDebugTarget target = swvTarget.getDebugTarget();
		if(target == null)
		{
			getGlobalsFromBinary();
		}
		else
		{
			IExecFileInfo info = target.getAdapter(IExecFileInfo.class);
			if (info != null) {
				try {
					globals = info.getGlobals();
				} catch (DebugException e) {
					Reporter.reportException(getClass().getSimpleName(), e);
				}
			}
		}
		
		return globals;
	}
	
	/*
	 * Get the globals from the binary file.
	 * Returns an array of SwvSimpleIVariable.
	 * Globals that can't be resolved to an IVariable in the AST are left out.
	 * If binary is not found, return zero-length array of SwvSimpleIVariables
	 */
	protected SwvSimpleIVariable[] getGlobalsFromBinary() {
		
		IBinaryObject binary = swvTarget.getBinary();
		
		if(binary == null)
		{
			return new SwvSimpleIVariable[]{};
		}
		return getSwvGlobals(binary);
	}

	/**
	 * Returns an array of all global variables (SwvSimpleIVariable) for the given IBinaryObject
	 * that could be found in the AST.
	 */
	private SwvSimpleIVariable[] getSwvGlobals(IBinaryObject binary) {

		assert binary != null : "IBinaryObject must be non null when passed to getSwvGlobal";
		
		// Output keeps symbol order. Symbols with no matching AST variable are dropped, so the
		// result never holds null.
		List<ISymbol> symbols = getCFileGlobals(binary);
		
		List<SwvSimpleIVariable> variables = new ArrayList<SwvSimpleIVariable>(symbols.size());

		//Loop through all of the binary ISymbols that represent variables in the binary file
		for (ISymbol iSymbol : symbols) {
			//Gets the ISymbol's name
			String name = iSymbol.getName();
			
			//Returns the IVariable from the AST based on the binary file variable name
			IVariable ivar = findVariableInAST(name);

			//If the IVariable was found in the AST, return the IVariable as a new SwvSimpleIVariable
			if(ivar != null)
			{
				variables.add(new SwvSimpleIVariable(ivar));
			}
		}
			
		return variables.toArray(new SwvSimpleIVariable[variables.size()]);
	}
	
	/*
	 * Finds all of the binary file's global variables
	 *            
	 * Returns a list of binary ISymbols
	 */
	private List<ISymbol> getCFileGlobals(IBinaryObject binary)
	{
		//A list of binary ISymbols, represents the variables in the binary file
		List<ISymbol> sList = new ArrayList<ISymbol>();
		
		//Create a list of the binary's ISymbol symbols that represent variables
		ISymbol[] syms = binary.getSymbols();
		
	    for (int i = 0; i < syms.length; i++)
	    {
	    	// Only variable symbols are kept; functions and other kinds are skipped.
	    	if(syms[i].getType() == ISymbol.VARIABLE)
	    	{
	    		sList.add(syms[i]);
	    	}
	    }
		return sList;
	}

	/**
	 * Looks up a global variable in the AST of the current launch's project.
	 */
	private IVariable findVariableInAST(String name) {
		// The project is resolved from the current launch on every call, once per symbol during a
		// scan.
		IProject project = swvTarget.getProject(swvTarget.getCurrentLaunch());
		
		SvwGlobalVariableLookup variableLookup = new SvwGlobalVariableLookup(name, project);
		
		return variableLookup.getVariable(); 
	}
	
	/**
	 * Returns an array of all SwvSimpleIVariables found in the binary.
	 */
	public SwvSimpleIVariable[] getVariables() {
		// Never null: the constructor always stores an array, empty when there is no binary.
		return variables;
	}
	
	/**
	 * Returns an array of non-null elements found through SwvVariableFinder.getVariables().
	 * <p>
	 * Can also return empty array, but never returns null.
	 * </p>
	 */
	public SwvSimpleIVariable[] getNonNullVariables() {
		//Trivial case, can't return null SwvSimpleIVariable[]
		if(variables == null)
			return new SwvSimpleIVariable[]{};
		
		//If/once nonNullVariables has been initialized, it will always be an array of size at least zero (i.e. can never be null)
		if(nonNullVariables == null)
		{
			//create a list to hold SwvSimpleIVariable's
			List<SwvSimpleIVariable> tempList = new LinkedList<SwvSimpleIVariable>();
			/*
			 * Loop through the variables and take any non-null entries and add them to the list.
			 * This is so that nonNullVariables will only contain non-null entries.
			 */
			for (SwvSimpleIVariable swvSimpleIVariable : variables) {
				if(swvSimpleIVariable != null)
				{
					tempList.add(swvSimpleIVariable);
				}
			}
			//Create an array of SwvSimpleIVariable's -- the size of the array is set to the size of the list
			//which only contains non-null entries.
			nonNullVariables = tempList.toArray(new SwvSimpleIVariable[0]);
		}
			
		// Built once and cached. Every caller gets the same array, so a change to it is seen by
		// all later callers.
		return nonNullVariables;
	}

}
