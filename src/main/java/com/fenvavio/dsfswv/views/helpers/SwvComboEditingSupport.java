package com.fenvavio.dsfswv.views.helpers;

import com.fenvavio.dsfswv.views.exptrace.item.SwvExpressionItem;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Combo box editing support class that is used within list/tree structured
 * viewers to provide editing support.
 */
public class SwvComboEditingSupport extends EditingSupport
{
    /**
     * Type of cell editor combo box.
     */
    CellEditor comboEditor;
    
    /**
     * Edit type.
     */
    int type;
    
    /**
     * Constructor for combo box editing support.
     * 
     * @param viewer The ColumnViewer this editor is assigned to.
     * @param type Column type affected.
     * @param values Combo box item names.
     */
    public SwvComboEditingSupport(ColumnViewer viewer, int type, String[] values)
    {
        super(viewer);

        this.type = type;
        
        // The editor is parented on the viewer control when that is a Composite; otherwise it is
        // created with a null parent.
        Composite composite = null;
        if (viewer.getControl() instanceof Composite)
        {
            composite = (Composite)viewer.getControl();
        }

        // One shared editor serves every row; READ_ONLY keeps the user to the supplied values.
        comboEditor = new ComboBoxCellEditor(
            composite, values, SWT.DROP_DOWN | SWT.READ_ONLY);
    }
    
    @Override
    protected boolean canEdit(Object element)
    {
        // Can't edit items that are being traced.
        if (element instanceof SwvExpressionItem)
        {
            SwvExpressionItem item = (SwvExpressionItem)element;
            return !item.isTracing();
        }
        else
        {
            return false;
        }
    }

    @Override
    protected CellEditor getCellEditor(Object element)
    {
        return comboEditor;
    }

    @Override
    protected Object getValue(Object element)
    {
        // ComboBoxCellEditor works with Integer indices, so the item's current name is turned into
        // its position in the same names array that setValue indexes.
        if (element instanceof SwvExpressionItem)
        {
            SwvExpressionItem item = (SwvExpressionItem)element;
            String[] names = null;
            // Type 4 is the access type column.
            if (type == 4)
            {
                names = SwvExpressionItem.getAccessTypeNames();
                for (int i = 0; i < names.length; i++)
                {
                    if (names[i].contentEquals(item.getAccessTypeString()))
                    {
                        return i;
                    }
                }
            }
            else
            {
                names = SwvExpressionItem.getTraceTypeNames();
                for (int i = 0; i < names.length; i++)
                {
                    if (names[i].contentEquals(item.getTraceTypeString()))
                    {
                        return i;
                    }
                }
            }
        }
        
        // No match, or an element of another type, selects the first entry.
        return 0;
    }

    @Override
    protected void setValue(Object element, Object value)
    {
        if (element instanceof SwvExpressionItem)
        {
            SwvExpressionItem item = (SwvExpressionItem)element;
            // 4 means the access type column; every other type is treated as trace type.
            if (type == 4)
            {
                String names[] = SwvExpressionItem.getAccessTypeNames();
                item.setAccessType(names[(Integer)value]);
            }
            else
            {
                String names[] = SwvExpressionItem.getTraceTypeNames();
                item.setTraceType(names[(Integer)value]);
            }
            // A null property list refreshes the whole row, so other columns showing the changed
            // type are redrawn.
            getViewer().update(element, null);
        }
    }
}
