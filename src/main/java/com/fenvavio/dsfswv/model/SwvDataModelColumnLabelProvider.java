/*
 * Supplies one viewer column's text by asking each SwvDataModel row to format the column index
 * given at construction; any other element gets null text.
 */
package com.fenvavio.dsfswv.model;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class SwvDataModelColumnLabelProvider extends ColumnLabelProvider
{
    /**
     * Column index passed to SwvDataModel.format; there is no setter, so it is fixed for the
     * provider's life.
     */
    private int type;
    
    public SwvDataModelColumnLabelProvider(int type)
    {
        this.type = type;
    }
    
    @Override
    public String getText(Object element)
    {
        if (element instanceof SwvDataModel) {
            return ((SwvDataModel) element).format(getType());
        }
        else {
            return null;
        }
    }

    public int getType()
    {
        return type;
    }

}
