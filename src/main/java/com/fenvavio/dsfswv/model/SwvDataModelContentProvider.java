/*
 * Feeds a JFace viewer from SwvDataModel nodes. When the viewer's input is an SwvDataModel, it
 * becomes the header, and the header's getData array supplies the top-level elements. Children,
 * parent and child presence are read directly from each node, and an element that is not an
 * SwvDataModel yields no children, no parent and false.
 */
package com.fenvavio.dsfswv.model;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IViewSite;

public class SwvDataModelContentProvider implements IStructuredContentProvider, ITreeContentProvider
{
    /**
     * Set by inputChanged; it is null when the input is not an SwvDataModel, and then getElements
     * returns an empty array.
     */
    private SwvDataModel header = null;
    private IViewSite viewSite = null;
    
    public SwvDataModelContentProvider(IViewSite site)
    {
        this.viewSite = site;
    }
    
    public void dispose()
    {
    }

    public Object[] getChildren(Object parentElement)
    {
        if (parentElement instanceof SwvDataModel) {
            return ((SwvDataModel) parentElement).getChildren();
        }
        
        return new Object[] {};
    }

    /**
     * Reads the stored header rather than inputElement, so the result depends on the last
     * inputChanged call; a null inputElement still gives an empty array.
     */
    public Object[] getElements(Object inputElement)
    {
        Object rc[] = new Object[] {};
        
        if (inputElement != null) {
            if (header != null) {
                rc = header.getData();
            }
        }
        
        return rc;
    }

    public Object getParent(Object element)
    {
        if (element instanceof SwvDataModel) {
            return ((SwvDataModel) element).getParent();
        }

        return null;
    }

    public IViewSite getViewSite()
    {
        return viewSite;
    }

    public boolean hasChildren(Object element)
    {
        boolean rc = false;
        
        if (element instanceof SwvDataModel) {
            rc = ((SwvDataModel) element).hasChildren();
        }
        
        return rc;
    }

    /**
     * Any input that is not an SwvDataModel, including null, clears the header.
     */
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
    {
        if (newInput instanceof SwvDataModel){
            header = (SwvDataModel) newInput;
        }
        else {
            header = null;
        }
    }
}
