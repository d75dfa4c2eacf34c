package com.fenvavio.dsfswv.views.canvas;

/**
 * This class is used to easily handle OS App trace canvas.
 */
public class SwvOSAppTrace extends SwvCanvas
{
    public SwvOSAppTrace(){
        // Differs from SwvIntTrace only in the type passed here and in the icon name.
        super(OS_APP_TYPE);
    }
    
    public String getIconName()
    {
        return "osgraph";
    }

    public String getTitle()
    {
        return getPartName();
    }

}
