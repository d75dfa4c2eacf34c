/*
 * Base node for tree rows: each node may hold an ordered list of children and a reference to its
 * parent, which addChild links together. Subclasses supply row data, per-column text and the
 * fix-up steps. The base supplies a shared formatter, helpers that print bytes, shorts and ints in
 * hex, and defaults that make columns unsortable and numeric getters return zero.
 */
package com.fenvavio.dsfswv.model;

import com.fenvavio.dsfswv.views.helpers.SwvFormatter;

import java.util.ArrayList;

public abstract class SwvDataModel
{
    /**
     * Static, so subclasses can hide it but not override it; here no column is sortable.
     */
    public static boolean isSortable(int column)
    {
        return false;
    }
    
    /**
     * Each constant is a single bit, so several can be OR-ed into one byte; bits 0x10 and 0x20 are
     * not defined here.
     */
    public static final byte LOST_OVERFLOWED = 0x01;
    public static final byte LOST_DELAYED = 0x02;
    public static final byte LOST_PACKETS = 0x04;
    public static final byte LOST_LICENSE_RESTRICTION = 0x08;
    public static final byte LOST_OVERRUN = 0x40;
    
    /**
     * Created on the first addChild, so null means no children. removeChildren drops the whole
     * list rather than emptying it.
     */
    private ArrayList<SwvDataModel> children = null;
    private SwvDataModel parent = null;
    
    protected SwvFormatter swvFormatter = new SwvFormatter();

    public abstract Object[] getData();
    
    public abstract String format(int column);
    
    public abstract int preFixup();
    
    public abstract int postFixup();

    public int compareTo(SwvDataModel obj, int column)
    {
        return 0;
    }
    
    /**
     * Appends the child and sets its parent to this node. A child added to two nodes stays in both
     * lists, but its parent is only the last one.
     */
    public void addChild(SwvDataModel model)
    {
        if (children == null) {
            children = new ArrayList<SwvDataModel>();
        }
        children.add(model);
        model.setParent(this);
    }
    
    /**
     * Returns a new array, so callers can change it without affecting the list; it is empty when
     * there are no children.
     */
    public SwvDataModel[] getChildren()
    {
        SwvDataModel array[] = new SwvDataModel[] {};
        
        if (children == null) {
            return array;
        }
        
        array = new SwvDataModel[children.size()];
        
        children.toArray(array);
        
        return array;
    }
    
    public SwvDataModel getParent()
    {
        return parent;
    }
    
    /**
     * The list is only created inside addChild, right before an add, and is never emptied in
     * place, so a non-null list means at least one child.
     */
    public boolean hasChildren()
    {
        if (children != null) {
            return true;
        }
        else {
            return false;
        }
    }
    
    /**
     * initialize and reset both only drop the children.
     */
    public void initialize()
    {
        removeChildren();
    }
    
    protected void removeChildren()
    {
        children = null;
    }
    
    public void reset()
    {
        removeChildren();
    }
    
    private void setParent(SwvDataModel p)
    {
        parent = p;
    }

    public long toLong(int value) 
    {
        // Only the low 32 bits are kept, so the value reads as unsigned: -1 gives 0xffffffffL.
        return value & 0xffffffffL;
    }

    /**
     * Masks to the unsigned value first, so (byte)-1 prints "ff" rather than "-1"; no leading
     * zeros are added, so 0x05 prints "5".
     */
    protected void formatByte(StringBuilder builder, byte value)
    {
        int i = value & 0xff;
        builder.append(Integer.toString(i, 16));
    }

    
    /**
     * Same masking for 16 bits: (short)-1 prints "ffff".
     */
    protected void formatShort(StringBuilder builder, short value)
    {
        int i = value & 0xffff;
        builder.append(Integer.toString(i, 16));
    }
    
    /**
     * No masking here, so a negative int prints with a sign: -1 gives "-1".
     */
    protected void formatInt(StringBuilder builder, int value)
    {
        builder.append(Integer.toString(value, 16));
    }

    protected void formatDouble(StringBuilder builder, double value)
    {
        builder.append(Double.toString(value));
    }
    
    /**
     * Returns zero for every column unless a subclass overrides it.
     */
    public int getInt(int columnIndex)
    {
        return 0;
    }

    public double getDouble(int columnIndex)
    {
        return 0.0;
    }
}
