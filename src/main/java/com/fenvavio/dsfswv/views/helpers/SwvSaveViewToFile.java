/*
 * Lets either a table viewer or a tree viewer be handed to the shared structured view saver, which
 * receives the viewer unchanged.
 */
package com.fenvavio.dsfswv.views.helpers;

import com.fenvavio.utils.gui.StructuredViewSaver;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;

public class SwvSaveViewToFile extends StructuredViewSaver
{
    public SwvSaveViewToFile(TableViewer viewer)
    {
        super(viewer);
    }

    public SwvSaveViewToFile(TreeViewer viewer)
    {
        super(viewer);
    }
}
