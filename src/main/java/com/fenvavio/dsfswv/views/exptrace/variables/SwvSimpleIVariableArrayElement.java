package com.fenvavio.dsfswv.views.exptrace.variables;

import org.eclipse.cdt.core.dom.ast.DOMException;
import org.eclipse.cdt.core.dom.ast.IArrayType;
import org.eclipse.cdt.core.dom.ast.IProblemBinding;
import org.eclipse.cdt.core.dom.ast.IQualifierType;
import org.eclipse.cdt.core.dom.ast.IType;
import org.eclipse.cdt.core.dom.ast.ITypedef;

/**
 * One element of an array variable. It shares the parent's IVariable and differs only in name and
 * type.
 */
public class SwvSimpleIVariableArrayElement extends SwvSimpleIVariable {

	/*
	 * The index of the element this represents in the array
	 */
	private long index;

	/*
	 * The IType of the data
	 * stored in the array
	 */
	private IType type;

	/*
	 * The problem reference
	 */
	private IProblemBinding problem;

	/*
	 * Construct the object
	 */
	public SwvSimpleIVariableArrayElement(SwvSimpleIVariable parent, long index, IType type) {
		//pass in the parent's IVariable
		super(parent.getIVariable());

		//this object's parents defaults to the parent passed in
		this.parent = parent;
		
		//set the index element to be this index
		this.index = index;

		//figure out what the data type of the array element is
		try {
			// getArrayType returns null when the type is no array after unwrapping; problem then
			// stays null, and getType throws a DOMException without one.
			this.type = getArrayType(type);
		} catch (DOMException e) {
			//store the problem internally, allowing getType() to throw
			this.type = null;
			this.problem = e.getProblem();
		}
	}

	public String getName() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(parent.getName());
		buffer.append('[');
		// Names nest for arrays of arrays, e.g. "m[1][2]".
		buffer.append(index);
		buffer.append(']');
		return buffer.toString();
	}
	
	/*
	 * Get the fully qualified name of the variable
	 * overridden because parent can be SwvSimpleIVariable instead of SwvSimpleIVariableArrayElement
	 * 
	 */
	public String getQualifiedName()
	{
		StringBuffer b = new StringBuffer();
		// The parent may be a struct field or another element, e.g. "cfg.buf[3]".
		b.append(parent.getQualifiedName());
		b.append('[');
		b.append(index);
		b.append(']');
		return b.toString();
	}
	
	/*
	 * Figure out the IType for the array elements, or what we expect to see
	 */
	protected IType getArrayType(IType type) throws DOMException {
	    if (type instanceof IQualifierType)
			return getArrayType(((IQualifierType) type).getType());
	    else if(type instanceof ITypedef)
			return getArrayType(((ITypedef) type).getType());
	    else if (type instanceof IArrayType)
			return ((IArrayType) type).getType();
	    else
			return null;
	}
	
	/*
	 * Return the internally saved type, or throw
	 * an exception wrapping the problem from construction if
	 * the internal type was null
	 * @return IType - the type this variable represents
	 * @throws DOMException - if an exception was thrown during construction 
	 */
	protected IType getType() throws DOMException
	{
		if(this.type == null)
		{
			throw new DOMException(problem);
		}
		else
		{
			return this.type;
		}
	}
}
