package com.fenvavio.dsfswv.views.exptrace.variables;

import org.eclipse.cdt.core.dom.ast.DOMException;
import org.eclipse.cdt.core.dom.ast.IArrayType;
import org.eclipse.cdt.core.dom.ast.IBasicType;
import org.eclipse.cdt.core.dom.ast.ICompositeType;
import org.eclipse.cdt.core.dom.ast.IEnumeration;
import org.eclipse.cdt.core.dom.ast.IField;
import org.eclipse.cdt.core.dom.ast.IFunctionType;
import org.eclipse.cdt.core.dom.ast.IPointerType;
import org.eclipse.cdt.core.dom.ast.IQualifierType;
import org.eclipse.cdt.core.dom.ast.IType;
import org.eclipse.cdt.core.dom.ast.ITypedef;
import org.eclipse.cdt.core.dom.ast.IValue;
import org.eclipse.cdt.core.dom.ast.IVariable;
import org.eclipse.cdt.internal.core.dom.parser.ProblemType;

/**
 * Tree node over a CDT IVariable. Children are built anew from the type on each getChildren call,
 * not stored.
 */
public class SwvSimpleIVariable {

	/*
	 * The c dom variable definition that is being
	 * wrapped 
	 */
	protected IVariable ivar;

	/*
	 * A string representation of this variable's type
	 */
	protected String typeString;

	/*
	 * Our parent
	 */
	protected SwvSimpleIVariable parent;
	
	/*
	 * Ctor to create SwvSimpleIVariable from the given IVariable
	 * if given IVariable is null, throws NullPointerException
	 */
	public SwvSimpleIVariable(IVariable ivar) {
		if(ivar == null)
		{
			throw new NullPointerException();
		}
		this.ivar = ivar;
		typeString = null;
		parent = null;
	}
	
	/*
	 * Create a SwvSimpleIVariable from the given IVariable
	 * and set its parent
	 * if given IVariable is null, throws NullPointerException
	 */
	public SwvSimpleIVariable(IVariable ivar, SwvSimpleIVariable parent) {
		if(ivar == null)
		{
			throw new NullPointerException();
		}
		this.ivar = ivar;
		typeString = null;
		this.parent = parent;
	}

	/*
	 * Check to see if this variable definition has children
	 * based on what type of variable it is
	 */
	public boolean hasChildren() {
		boolean hasChildren = false;
		try {
			// Any exception, including the DOMException from an array element without a type, is
			// printed and treated as having no children.
			IType type = getType();
			hasChildren = checkForChildren(type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hasChildren;
	}
	
	/*
	 * Check for type which has children
	 * 
	 * @param type
	 * @returns boolean - true if the type has children
	 * 
	 * 
	 */
	protected boolean checkForChildren(IType type) {
		boolean hasChildren = false;
				
		// Qualifiers, typedefs and pointers are looked through, so a pointer to a struct counts as
		// expandable and a pointer to int does not.
		if(type instanceof IQualifierType)
			hasChildren = checkForChildren(((IQualifierType) type).getType());
		else if(type instanceof ITypedef)
			hasChildren = checkForChildren(((ITypedef) type).getType());
		else if(type instanceof IPointerType)
			hasChildren = checkForChildren(((IPointerType) type).getType());
		else if(type instanceof IArrayType)
			hasChildren = true;
		else if(type instanceof ICompositeType)
			hasChildren = true;
				
		return hasChildren;
	}

	/*
	 * Get the string form of this variable's type
	 * @return 
	 */
	public String getTypeString() {
		try {
		    // Cached after the first success. After a DOMException it stays null, and the next
		    // call tries again.
		    if(typeString == null) {
				IType vartype = getType();
				this.typeString = makeTypeString(vartype);
			}
		} catch(DOMException d) {
			d.printStackTrace();
		}
		return typeString;
	}

	/*
	 * Assume the argument to be the base type and make a good string out of that
	 * 
	 * @param type - the given type to make a string representation for
	 * 
	 * @return String - the string representation of the given Type
	 */
	protected String makeTypeString(IType type)	throws DOMException {

		String result = null;

		if (type == null)
		{
			// A null type renders as "(??)" rather than throwing.
			result = "(??)";
		}
		else if(type instanceof IBasicType) 
		{			
			IBasicType bt = (IBasicType) type;
			result = bt.toString();
		}
		else if(type instanceof IQualifierType)
		{
		    IQualifierType qt = (IQualifierType) type;
			StringBuffer b = new StringBuffer();
			if (qt.isVolatile())
				b.append("volatile ");
			if (qt.isConst())
				b.append("const ");
			b.append(makeTypeString(qt.getType()));
			result= b.toString();
		}
		else if(type instanceof ITypedef)
		{
		    ITypedef iType = (ITypedef) type;		    
		    // Only the typedef name is shown; the underlying type is not expanded.
		    result = iType.getName();
		}
		else if(type instanceof IArrayType)
		{
		    IArrayType at = (IArrayType) type;
		    StringBuffer b = new StringBuffer();
			b.append(makeTypeString(at.getType()));
			// The array size is not shown, e.g. int[5] renders as "int[]".
			b.append("[]");					
			result= b.toString();
		}
		else if(type instanceof ICompositeType)
		{
		    ICompositeType ct = (ICompositeType) type;
		    if (ct.isAnonymous())
				if (ct.getKey() == ICompositeType.k_struct)
				    result = "struct";
				else if (ct.getKey() == ICompositeType.k_union)
				    result = "union";
				else
				    result = "unknown composite type";
		    else
		    	result = ct.getName();
		}
		else if(type instanceof IPointerType)
		{
		    IPointerType it = (IPointerType) type;
		    
		    StringBuffer b = new StringBuffer();
		    if (it.isVolatile())
				b.append("volatile ");
		    if (it.isConst())
				b.append("const ");
			// Qualifiers of the pointer itself come first, then the pointee, e.g. a const pointer
			// to int gives "const  * int".
			b.append(" * ");
			b.append(makeTypeString(it.getType()));
		    
		    result= b.toString();
		}
		else if(type instanceof IFunctionType)
		{
		    IFunctionType ft = (IFunctionType) type;
		    StringBuffer b = new StringBuffer();
		    b.append(makeTypeString(ft.getReturnType()));
			IType [] argumentTypes = ft.getParameterTypes();			
			b.append('(');
			// Parameters are comma separated, e.g. "int(char, long)".
			for (int j = 0; j < argumentTypes.length; j++) {
			    b.append(makeTypeString(argumentTypes[j]));
			    if (j < argumentTypes.length - 1) 
				{
				b.append(", ");
			    }
			}
			b.append(')');
			
		    result= b.toString();
		}
		else if(type instanceof IEnumeration)
		{
		    IEnumeration et = (IEnumeration) type;
		    result = et.getName();
		}
		else if(type instanceof ProblemType)
		{
		    ProblemType pt = (ProblemType) type;
		    result = pt.getMessage();
		}
		else
		{
		    result = type.toString();
		}
		return result;
	}
	
	/*
	 * Get the children of this variable 
	 * 
	 * @return a SwvSimpleIVariable[] array of children of this variable
	 * 
	 */
	public SwvSimpleIVariable[] getChildren() {		
		SwvSimpleIVariable[] children = null;
		try {
		    // Null when the type cannot be resolved or has no children.
		    children = getChildrenRecursive(getType());
		} catch (DOMException e) {
			e.printStackTrace();
		}
		return children;
	}

	/*
	 * Get the children of this variable 
	 * 
	 * @param type - the variable type to find children of
	 * 
	 * @return a SwvSimpleIVariable[] array of children of this type
	 * 
	 */
	protected SwvSimpleIVariable[] getChildrenRecursive(IType type) throws DOMException {

		SwvSimpleIVariable[] result = null;
		
		if(type instanceof IQualifierType)		    
		{
		    result = getChildrenRecursive(((IQualifierType) type).getType());
		}
	    else if(type instanceof ITypedef)
		{
		    result = getChildrenRecursive(((ITypedef) type).getType());
		}

		else if(type instanceof IArrayType)
		{
			//Array
		    IArrayType at = (IArrayType) type;

		    IValue vSize = at.getSize();
		    
		    if(vSize == null)
		    {
		    	// Null, not an empty array, when the size is unknown or not positive, so callers
		    	// must handle both.
		    	return null;
		    }

		    Long avalue = vSize.numericalValue();
		    long sizevalue = 0;
		    if (avalue != null)
			sizevalue = avalue.longValue();
		    else
			    //Size value is unknown, return empty result
				return null;

		    // Clamp the element count to what an array can hold
		    int size = 0;
		    if (sizevalue > Integer.MAX_VALUE)
			size = Integer.MAX_VALUE;
		    else
			size = (int)sizevalue;
		    //If not a valid size, return empty result
		    if(size <= 0)
		    {
		    	return null;
		    }
		    result = new SwvSimpleIVariableArrayElement[size];

		    // Each element gets this variable's full type, not the unwrapped one, and strips
		    // qualifiers and typedefs itself. One object is made per element, e.g. 1000 for
		    // int[1000].
		    for (int i = 0; i < size; i++) 
			{
				result[i] = new SwvSimpleIVariableArrayElement(this, i, getType());
			}  
		}
		else if(type instanceof ICompositeType)
		{
			// pick up the fields of the "subelement"
		    IField [] children = ((ICompositeType)type).getFields();
		    // Fields get this as parent so getQualifiedName chains them, e.g. "cfg.rate".
		    result = new SwvSimpleIVariable[children.length];            

		    for (int i = 0; i < children.length; i++) 
			{
				//IField is now also a IVariable
				//the parent for each child is the current IVariable
				result[i] = new SwvSimpleIVariable(children[i], this);
			}    		
		}
		//If this is a pointer, see what it points to
		else if(type instanceof IPointerType)
		{

			// Pointers expand to their target's children, so a struct pointer shows the struct's
			// fields.
			result = getChildrenRecursive(((IPointerType)type).getType());
		}
		return result;
	}

	/*
	 * Get the parent
	 */
	public SwvSimpleIVariable getParent()
	{
		return parent;
	}
	
	/*
	 * Get the name of this variable
	 */
	public String getName() 
	{
		return ivar.getName();
	}
	
	/*
	 * Get the fully qualified name of the variable
	 */
	public String getQualifiedName()
	{		
		if(parent == null)
		{
			return getName();
		}
		else
		{
			// Recurses up to the root, e.g. "outer.inner.x".
			return parent.getQualifiedName() + "." + getName();
		}
	}
	
	/*
	 * Get the IVariable associated with this SwvSimpleIVariable
	 */
	protected IVariable getIVariable()
	{
		return ivar;
	}
	
	/*
	 * Wrapper for getting the IType associated with the this variable
	 * In a subclass, this can be overridden if necessary to provide 
	 * a different type.
	 * @return IType - the variable type
	 * @throws DOMException
	 */
	protected IType getType() throws DOMException
	{
		// hasChildren, getTypeString and getChildren all go through this, so an override changes
		// all three.
		return ivar.getType();
	}
	
	/*
	 * Get a String representation of this SwvSimpleIVariable
	 */
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer(String.valueOf(getTypeString()));
		buffer.append(' ');
		buffer.append(getName());
		return buffer.toString();
	}
	

}
