package com.fenvavio.dsfswv.views.hoststrings;

import com.fenvavio.dsfswv.views.hoststrings.model.SwvHostStringItem;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class SwvHostStringsColumnLabelProvider extends ColumnLabelProvider
{
    /**
     * Both tables have 8 slots and are indexed by item.color and item.type. Values outside 0..7
     * get null, which means the default look.
     */
    Color[] colorTable;
    Image[] imageTable;
    private int columnType;
    
    public SwvHostStringsColumnLabelProvider(int columnType)
    {
        this.columnType = columnType;
        Display display = PlatformUI.getWorkbench().getDisplay();
        
        //Note: [0] is unused, but is the default color.

        colorTable = new Color[SwvHostStringItem.NUM_COLORS];
        colorTable[0] = null;
        colorTable[2] = display.getSystemColor(SWT.COLOR_DARK_RED);
        colorTable[3] = display.getSystemColor(SWT.COLOR_DARK_GREEN);
        colorTable[7] = display.getSystemColor(SWT.COLOR_DARK_GRAY);
        colorTable[1] = display.getSystemColor(SWT.COLOR_BLACK);
        colorTable[4] = display.getSystemColor(SWT.COLOR_BLUE);
        colorTable[6] = display.getSystemColor(SWT.COLOR_YELLOW);
        colorTable[5] = display.getSystemColor(SWT.COLOR_MAGENTA);
       // Only types 1 to 3 have icons, so types 0 and 4 to 7 show none.
       imageTable = new Image[SwvHostStringItem.NUM_SEVERITY];
       imageTable[0] = null; // not used
       
       //Use ISharedImages (used on eclipse)
       ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages();
       imageTable[3] = sharedImages.getImage(ISharedImages.IMG_OBJS_ERROR_TSK);
       imageTable[2] = sharedImages.getImage(ISharedImages.IMG_OBJS_WARN_TSK);
       imageTable[1] = sharedImages.getImage(ISharedImages.IMG_OBJS_INFO_TSK);
    }

    @Override
    public Color getBackground(Object element)
    {
        // This assumes every row element is a SwvHostStringItem; any other element throws
        // ClassCastException.
        SwvHostStringItem item = (SwvHostStringItem)element;
        if (item.color >= 0 && item.color < SwvHostStringItem.NUM_COLORS)
        {
            return colorTable[item.color];
        }
        return null;
    }

    @Override
    public Image getImage(Object element)
    {
        // Only the text column shows an icon.
        if (columnType != SwvHostStringItem.TEXT)
        {
            return null;
        }

        SwvHostStringItem item = (SwvHostStringItem)element;
        if (item.type >= 0 && item.type < SwvHostStringItem.NUM_SEVERITY)
        {
            return imageTable[item.type];
        }
        return null;
    }

    @Override
    public String getText(Object element)
    {
        // Get the string to display for element
        String value = null;

        SwvHostStringItem item = (SwvHostStringItem)element;
        // columnType is given at construction and is not the table position. Types other than
        // text, register, index and time get null and show no text.
        switch (columnType)
        {
        case SwvHostStringItem.TEXT:
        case SwvHostStringItem.TIME:
        {
            // We always reformat the number to display according to current preference.
            value = item.format(columnType);
            break;
        }
        case SwvHostStringItem.REGISTER:
        case SwvHostStringItem.INDEX:
        {
            value = item.format(columnType);
            break;
        }
        default:
        {
           break;
        }
        }

        return value;
    }
}
