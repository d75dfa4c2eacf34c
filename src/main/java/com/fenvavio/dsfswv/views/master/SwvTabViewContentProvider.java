/*
 * A structured content provider whose methods do nothing; getElements returns null for any input.
 */
package com.fenvavio.dsfswv.views.master;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class SwvTabViewContentProvider implements IStructuredContentProvider {

    public void dispose() {

    }

    public Object[] getElements(Object element) {
        return null;
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

    }

}
