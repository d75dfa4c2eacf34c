/*
 * Holds one profiling sample group: header fields such as the lost flags, the total sample count
 * and the current time, with its function entries kept as child items. getDataItem finds the entry
 * for a raw function name, or appends a new one. preFixup and postFixup walk the children.
 * postFixup first pushes the group's totalSamples into each item, so that all their percentages
 * share one denominator. Its result ORs the item results with status bits taken from the lost
 * field.
 */
package com.fenvavio.dsfswv.views.profile.model;

import com.fenvavio.dsfswv.model.SwvDataModel;

public class SwvProfileDataGroup extends SwvDataModel
{
    public short rows;
    public byte index;
    public byte cpiBytes;
    public byte lost;
    public int unknownCount;
    public int unknownAddress;
    public double currentTime;
    public long totalSamples;
    /**
     * Eight counters with localized names and tooltips, each starting at zero; only the first
     * formats its value as a time, and the rest format as plain numbers.
     */
    public SwvPerfCounter[] performanceCounters = { 
        new SwvPerfCounter(Messages.getString("SwvProfileDataGroup.0"), Messages.getString("SwvProfileDataGroup.1"), 0.0D, true), 
        new SwvPerfCounter(Messages.getString("SwvProfileDataGroup.2"), Messages.getString("SwvProfileDataGroup.3"), 0.0D, false), 
        new SwvPerfCounter(Messages.getString("SwvProfileDataGroup.4"), Messages.getString("SwvProfileDataGroup.5"), 0.0D, false), 
        new SwvPerfCounter(Messages.getString("SwvProfileDataGroup.6"), Messages.getString("SwvProfileDataGroup.7"), 0.0D, false), 
        new SwvPerfCounter(Messages.getString("SwvProfileDataGroup.8"), Messages.getString("SwvProfileDataGroup.9"), 0.0D, false), 
        new SwvPerfCounter(Messages.getString("SwvProfileDataGroup.10"), Messages.getString("SwvProfileDataGroup.11"), 0.0D, false), 
        new SwvPerfCounter(Messages.getString("SwvProfileDataGroup.12"), Messages.getString("SwvProfileDataGroup.13"), 0.0D, false), 
        new SwvPerfCounter(Messages.getString("SwvProfileDataGroup.14"), Messages.getString("SwvProfileDataGroup.15"), 0.0D, false) };

    /**
     * Debug-style summary that lists the group's header fields as name=value pairs, each followed
     * by a comma.
     */
    public String format(int attributeID)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(getClass().getName()).append(":");
        sb.append("index=").append(this.index).append(",");
        sb.append("rows=").append(this.rows).append(",");
        sb.append("cpiBytes=").append(this.cpiBytes).append(",");
        sb.append("lost=").append(this.lost).append(",");
        sb.append("unknownCount=").append(this.unknownCount).append(",");
        sb.append("unknownAddress=").append(this.unknownAddress).append(",");
        sb.append("currentTime=").append(this.currentTime).append(",");
        return sb.toString();
    }

    public Object[] getData()
    {
        return null;
    }

    /**
     * Linear search over the children by rawFunctionName, with each child cast to
     * SwvProfileDataItem. When nothing matches, a fresh item is appended and returned with
     * rawFunctionName still unset, for the caller to fill in.
     */
    public SwvProfileDataItem getDataItem(String functionName)
    {
        SwvDataModel[] items = getChildren();

        for (int i = 0; i < items.length; ++i)
        {
            SwvProfileDataItem item = (SwvProfileDataItem)items[i];
            if (item.rawFunctionName.equals(functionName))
            {
                return item;
            }
        }

        SwvProfileDataItem item = new SwvProfileDataItem();
        addChild(item);
        return item;
    }

    /**
     * Each item's totalSamples is set before its postFixup runs, because the item's percentages
     * divide by it.
     */
    public int postFixup()
    {
        int fixup = 0;

        SwvDataModel[] items = getChildren();

        for (int i = 0; i < items.length; ++i)
        {
            if ((items[i] instanceof SwvProfileDataItem))
            {
                SwvProfileDataItem item = (SwvProfileDataItem)items[i];
                item.totalSamples = this.totalSamples;
                fixup |= item.postFixup();
            }
        }

        // Lost bit 0x4 maps to result bit 1 and bit 0x8 to bit 2; for example, lost = 0x0C yields
        // 3, ORed with whatever the items returned.
        if ((this.lost & 0x4) != 0)
        {
            fixup |= 1;
        }
        if ((this.lost & 0x8) != 0)
        {
            fixup |= 2;
        }

        return fixup;
    }

    /**
     * Lets each item snapshot its current counts, so the next postFixup can compute per-period
     * figures; returns the OR of the item results.
     */
    public int preFixup()
    {
        int fixup = 0;

        SwvDataModel[] items = getChildren();

        for (int i = 0; i < items.length; ++i)
        {
            if ((items[i] instanceof SwvProfileDataItem))
            {
                SwvProfileDataItem item = (SwvProfileDataItem)items[i];
                fixup |= item.preFixup();
            }
        }
        return fixup;
    }

    /**
     * Non-static inner class, so each counter reaches the swvFormatter of the group that created
     * it.
     */
    public class SwvPerfCounter
    {
        public String name;
        public String tip;
        public double value;
        public boolean formatAsTime;

        SwvPerfCounter(String name,   String tip, double value, boolean formatAsTime)
        {
            this.name = name;
            this.tip = tip;
            this.value = value;
            this.formatAsTime = formatAsTime;
        }

        /**
         * Time counters go through formatNanos and all others through formatNumber.
         */
        public String format() {
            return this.formatAsTime ? SwvProfileDataGroup.this.swvFormatter.formatNanos(this.value) : SwvProfileDataGroup.this.swvFormatter.formatNumber(this.value);
        }
    }
}
