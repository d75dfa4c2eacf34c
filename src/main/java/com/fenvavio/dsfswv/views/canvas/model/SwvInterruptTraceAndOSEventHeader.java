/*
 * Holds header counters and times for interrupt trace and OS event data in one lazily created
 * shared instance, and collects item records as its children. getDefault creates the instance on
 * its first call. dispose clears the static reference so that the next getDefault builds a new
 * one, and initialize resets the fields. The format, getData and fixup hooks return null or 0
 * here.
 */
package com.fenvavio.dsfswv.views.canvas.model;

import com.fenvavio.dsfswv.model.SwvDataModel;

public class SwvInterruptTraceAndOSEventHeader extends SwvDataModel
{

    /**
     * Shared by every getDefault caller until dispose sets it back to null.
     */
    static SwvInterruptTraceAndOSEventHeader instance = null;
    public int  count_ev_log;
    public int  count_el;
    public double  last_time;  
    public double  first_time;
    public int first_ev_log;
    public int first_index;
    public int element_count;
    public boolean ret_asked;
    /**
     * initialize never touches this 16-byte buffer, so its contents survive a reset.
     */
    public byte[] interruptInfo = new byte[16];
    int status = 0;
    
    public static SwvInterruptTraceAndOSEventHeader getDefault(){
        if(instance == null){
            instance = new SwvInterruptTraceAndOSEventHeader();
        }
        return instance;        
    }
    
    public void dispose(){
        instance = null;        
    }
    
    /* (non-Javadoc)
     * @see com.fenvavio.dsfswv.model.SwvDataModel#format(int)
     */
    public String format(int column)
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
     * @see com.fenvavio.dsfswv.model.SwvDataModel#initialize()
     */
    public void initialize()
    {
        // The base reset runs first, then this class's own fields are reset.
        super.initialize();
        count_ev_log = 0;
        count_el = 0;
        last_time = 0.0;
        first_time = 0.0;
        first_ev_log = 0;
        first_index = 0;
        element_count = 0;
        // After a reset ret_asked is true, while every counter, index and time is back to zero.
        ret_asked = true;
        status = 0;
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
    
    /**
     * The new item is passed to addChild before it is returned, so callers fill in fields on an
     * item that is already attached to this header.
     */
    public SwvInterruptTraceAndOSEventItem newDataItem()
    {
        SwvInterruptTraceAndOSEventItem i = new SwvInterruptTraceAndOSEventItem();
        addChild(i);
        return i;
    }    
}
