package com.fenvavio.dsfswv.editors.hoststrings;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class SwvHostStringsEditorContentProvider implements IStructuredContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		SwvHostStringsDocument document = (SwvHostStringsDocument) inputElement;
		// Rows are the string element nodes themselves, re-collected from the DOM on each call.
		return document.getHostStrings().toArray();
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
