package com.fenvavio.dsfswv.views.helpers;

import com.fenvavio.dsfswv.views.exptrace.item.SwvExpressionItem;
import com.fenvavio.utils.gui.EmulatedNativeCheckBoxLabelProvider;

import org.eclipse.jface.viewers.ColumnViewer;

/**
 * Provides the check column cell values and allows/prevents checking items
 * in list/tree.
 */
public class SwvCheckColumnLabelProvider extends EmulatedNativeCheckBoxLabelProvider
{
    public SwvCheckColumnLabelProvider(ColumnViewer viewer)
    {
        super(viewer);
    }
    
    /**
     * Every row's checkbox is disabled, so this column only reports tracing state and never
     * changes it.
     */
    @Override
    public boolean isEnabled(Object element)
    {
        // Checkboxes should be disabled so user can't select them any way.
        
        return false;
    }
    
    @Override
    public String getText(Object element)
    {
        // Only show checkbox (not text).
        
        return null;
    }
    
    @Override
    public boolean isChecked(Object element)
    {
        // Checked mirrors isTracing; rows that are not SwvExpressionItem always show unchecked.
        if (element instanceof SwvExpressionItem)
        {
            return ((SwvExpressionItem)element).isTracing();
        }
        else
        {
            return false;
        }
    }
}
