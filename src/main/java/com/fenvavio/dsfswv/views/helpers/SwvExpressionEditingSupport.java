package com.fenvavio.dsfswv.views.helpers;

import com.fenvavio.dsfswv.views.exptrace.item.SwvExpressionItem;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * Expression editing support for list/tree structured viewers.
 */
public class SwvExpressionEditingSupport extends EditingSupport
{
    /**
     * Column type of cell affected.
     */
    int type;

    /**
     * Data cell editor.
     */
    CellEditor textEditor;

    /**
     * Constructor for expression edit support.
     * 
     * @param viewer Column viewer item.
     * @param type Column type that is going to be edited.
     */
    public SwvExpressionEditingSupport(ColumnViewer viewer, int type)
    {
        super(viewer);
        this.type = type;
        
        Composite composite = null;
        if (viewer.getControl() instanceof Composite)
        {
            composite = (Composite)viewer.getControl();
        }

        // A single text editor is shared by all rows; its parent is the viewer control if that is
        // a Composite, else null.
        textEditor = new TextCellEditor(composite);
    }
    
    @Override
    protected boolean canEdit(Object element)
    {
        if (element instanceof SwvExpressionItem)
        {
            SwvExpressionItem item = (SwvExpressionItem)element;
            // Column types 8 and 4 can't be edited while tracing.
            if (type == 8 
                || type == 4)
            {
                return !item.isTracing();
            }
            else
            {
                // Every other column, including the value column, stays editable while tracing.
                return true;
            }
        }
        else
        {
            return false;
        }
    }

    @Override
    protected CellEditor getCellEditor(Object element)
    {
        return textEditor;
    }

    @Override
    protected Object getValue(Object element)
    {
        if (element instanceof SwvExpressionItem)
        {
            SwvExpressionItem item = (SwvExpressionItem)element;
            // Column type 7 is the format column.
            if (type == 7)
            {
                return item.getFormatString();
            }
            else // Value column
            {
                // Any type other than 7 is treated as the value column, so getValue and setValue
                // must agree on that split.
                return item.getFormattedValue();
            }
        }
        else
        {
            return null;
        }
    }

    @Override
    protected void setValue(Object element, Object value)
    {
        if (element instanceof SwvExpressionItem)
        {
            SwvExpressionItem item = (SwvExpressionItem)element;
            if (type == 7)
            {
                item.setFormatString((String)value);
            }
            else // Value column
            {
                // The entered text is passed unparsed to setValueInTarget; the row is then redrawn
                // from the item's own state.
                item.setValueInTarget((String)value);
            }
            
            getViewer().update(element, null);
        }
    }
}
