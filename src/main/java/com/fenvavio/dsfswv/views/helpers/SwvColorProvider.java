package com.fenvavio.dsfswv.views.helpers;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Color provider that provides and keeps track of allocated background colors
 * during trace session.
 */
public class SwvColorProvider
{
    /**
     * Table of background colors for trace items.
     */
    static Color[] colorTable;
    
    /**
     * Background color for changed items.
     */
    static Color changedColor;
    
    /**
     * Saturation level of background colors.
     */
    final static int SATURATION = 187;

    /**
     * Static initialization assigning colors to their indices for
     * value style.
     */
    static
    {
        // Runs once on first use of the class and needs a running workbench; colors released by
        // dispose() are not created again.
        Display display = PlatformUI.getWorkbench().getDisplay();
        // Index 0 to 3: pale green, cyan, blue and magenta, each keeping 187 in the reduced
        // channels.
        colorTable = new Color[] {
            new Color(display, SATURATION, 255, SATURATION),
            new Color(display, SATURATION, 255, 255),
            new Color(display, SATURATION, SATURATION, 255),
            new Color(display, 255, SATURATION, 255),
          };
        
        // The table is built even on a disposed display, but then changedColor stays null and
        // getChangedColor returns null.
        if (!display.isDisposed())
        {
            changedColor = display.getSystemColor(SWT.COLOR_YELLOW);
        }
    }
    
    /**
     * Dispose colors allocated to this color provider.
     */
    public static void dispose()
    {
        // Only table colors are released; changedColor is a system color owned by the display.
        for (int i = 0; i < colorTable.length; i++)
        {
            colorTable[i].dispose();
        }
    }
    
    /**
     * Get preallocated color used to temporarily indicate that a value has
     * changed.
     * 
     * @return Preallocated color indicating changed items.
     */
    public Color getChangedColor()
    {
        return changedColor;
    }
    
    /**
     * Get preallocated color at specified color index if it exists.
     * 
     * @param colorIndex Index into array of preallocated color table.
     * @return Returns color at colorIndex if it exists, null otherwise.
     */
    public Color getColor(int colorIndex)
    {
        if (colorIndex < colorTable.length && colorIndex >= 0)
        {
            return colorTable[colorIndex];
        }
        else // colorIndex is beyond array bounds for color table.
        {
            return null;
        }
    }
}
