/*
 * Holds host string items as children of a data model. newDataItem creates each item and attaches
 * it, and getData returns those children as a typed array. Column formatting returns null, and
 * both fixups return 0 with no other work. The public count and time fields have no logic in this
 * class.
 */
package com.fenvavio.dsfswv.views.hoststrings;

import com.fenvavio.dsfswv.model.SwvDataModel;
import com.fenvavio.dsfswv.views.hoststrings.model.SwvHostStringItem;

import java.util.ArrayList;

public class SwvHostStringList extends SwvDataModel
{
    @Override
    public String format(int column)
    {
        return null;
    }

    @Override
    public Object[] getData()
    {
        ArrayList<SwvDataModel> list = new ArrayList<SwvDataModel>();
        SwvDataModel[] children = getChildren();
        for (int i = 0; i < children.length; i++)
        {
            // Children of any other type are skipped, so the array can be shorter than
            // getChildren.
            if (children[i] instanceof SwvHostStringItem)
            {
                list.add(children[i]);
            }
        }

        SwvHostStringItem[] items = new SwvHostStringItem[list.size()];
        list.toArray(items);
        
        return items;
    }

    public double first_time;
    public double last_time;
    public boolean returned_all;
    public int first_index;
    public int strings_count;
    public int count;
    
    public SwvHostStringItem newDataItem()
    {
        SwvHostStringItem item = new SwvHostStringItem();
        addChild(item);
        return item;
    }

    @Override
    public int postFixup()
    {
        return 0;
    }

    @Override
    public int preFixup()
    {
        return 0;
    }
}
