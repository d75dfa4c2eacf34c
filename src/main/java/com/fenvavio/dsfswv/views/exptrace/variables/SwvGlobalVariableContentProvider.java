package com.fenvavio.dsfswv.views.exptrace.variables;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/*
 * The content provider for global variable selection table viewer.  
 * must be of type ITreeContentProvider in order to be able to descend variable members
 */
public class SwvGlobalVariableContentProvider implements ITreeContentProvider {
	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	public Object[] getChildren(Object parentElement) {
		Object[] children = null;
		//NOTE: The children method should only be called for elements which 
		//have children i.e. hasChildren() == true.
		//This limits the implementation of the method to handle both SwvSimpleIVariableArrayElement and SwvSimpleIVariable
		//since SwvSimpleIVariableArrayElement is simply a subclass of SwvSimpleIVariable
		if(parentElement instanceof SwvSimpleIVariable)
		{
			children = ((SwvSimpleIVariable)parentElement).getChildren();
		}
		// Null for any other element, and also when the variable's children cannot be resolved.
		return children;
	}

	public Object getParent(Object element) {
		Object parent = null;
		if(element instanceof SwvSimpleIVariable)
		{
			// Top-level variables have a null parent, so they report none.
			parent = ((SwvSimpleIVariable)element).getParent();
		}
		return parent;
	}

	public boolean hasChildren(Object element) {
		boolean hasChildren = false;
		if(element instanceof SwvSimpleIVariable)
		{
			hasChildren = ((SwvSimpleIVariable)element).hasChildren();
		}
		return hasChildren;
	}

	public Object[] getElements(Object input) {
		Object [] elements = null;
		if(input instanceof SwvSimpleIVariable[])
		{
			// Only an SwvSimpleIVariable[] input gives rows; any other input yields null.
			elements = (SwvSimpleIVariable[])input;
		}
		return elements;
	}
}
