package com.fenvavio.dsfswv.views.canvas;

/**
 * This class is used to easily handle interrupt trace canvas.
 */
public class SwvIntTrace extends SwvCanvas
{
    public SwvIntTrace(){
        // Differs from SwvOSAppTrace only in the type passed here and in the icon name.
        super(INT_TYPE);
    }
    
    public String getIconName()
    {
        return "intgraph";
    }

    public String getTitle()
    {
        return getPartName();
    }

}
