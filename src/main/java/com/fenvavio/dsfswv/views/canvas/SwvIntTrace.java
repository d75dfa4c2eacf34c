package com.fenvavio.dsfswv.views.canvas;

/**
 * This class is used to easily handle interrupt trace canvas.
 */
public class SwvIntTrace extends SwvCanvas
{
    public SwvIntTrace(){
        // Differs from SwvOSAppTrace only in the 0 passed here and in the icon name.
        super(0);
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
