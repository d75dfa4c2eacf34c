/*
 * Carries one interrupt trace or OS event record as plain public fields. Callers fill them in
 * after SwvInterruptTraceAndOSEventHeader.newDataItem creates the item and attaches it. Its
 * format, getData and fixup hooks return null or 0.
 */
package com.fenvavio.dsfswv.views.canvas.model;

import com.fenvavio.dsfswv.model.SwvDataModel;

public class SwvInterruptTraceAndOSEventItem extends SwvDataModel
{
    public byte bitmap;    
    public byte int_num;
    public byte int_trans;     
    public int ev_log_dist;
    public int delta;
    public int ev_log_delta;
    /**
     * A double, like first_time and last_time in the header.
     */
    public double ts;    
    
    /* (non-Javadoc)
     * @see com.fenvavio.dsfswv.model.SwvDataModel#format(int)
     */
    public String format(int columnNumber)
    {
        return null;
    }

    /* (non-Javadoc)
     * @see com.fenvavio.dsfswv.model.SwvDataModel#getData()
     */
    public Object[] getData()
    {
        return null;
    }

    /* (non-Javadoc)
     * @see com.fenvavio.dsfswv.model.SwvDataModel#postFixup()
     */
    public int postFixup()
    {
        return 0;
    }

    /* (non-Javadoc)
     * @see com.fenvavio.dsfswv.model.SwvDataModel#preFixup()
     */
    public int preFixup()
    {
        return 0;
    }
}
