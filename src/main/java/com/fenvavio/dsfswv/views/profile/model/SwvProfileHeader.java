/*
 * Root of the profiling model: a lazily created shared instance that holds run-wide counters and
 * owns the data groups, which in turn own the function items. getDataGroup returns a group by
 * index or appends one. getData flattens the items of every group into one array for display. The
 * fixup methods pass through to each group; postFixup pushes totalSamples down first and keeps the
 * ORed status bits for getStatus. Errors are shown in a dialog posted to the UI thread.
 */
package com.fenvavio.dsfswv.views.profile.model;

import com.fenvavio.dsfswv.model.SwvDataModel;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class SwvProfileHeader extends SwvDataModel
{
    public static final int TOTAL_SAMPLES = 1;
    public byte count = 0;
    public byte coverage = 0;
    public byte numLost = 0;
    public byte overlapped = 0;
    int status = 0;
    public long totalSamples = 0L;

    static SwvProfileHeader instance = null;

    /**
     * Creates the shared instance on the first call; after dispose, the next call builds a fresh
     * one.
     */
    public static SwvProfileHeader getDefault()
    {
        if (instance == null)
        {
            instance = new SwvProfileHeader();
        }
        return instance;
    }

    public void dispose() {
        instance = null;
    }

    public String format(int attributeID)
    {
        StringBuilder sb = new StringBuilder();
        switch (attributeID)
        {
        // ID 0 gives a comma-separated dump of count, numLost, coverage and totalSamples; any ID
        // other than 0 and TOTAL_SAMPLES yields an empty string.
        case 0:
            sb.append(getClass().getName()).append(":");
            sb.append(this.count).append(',');
            sb.append(this.numLost).append(',');
            sb.append(this.coverage).append(',');
            sb.append(this.totalSamples);
            break;
        case TOTAL_SAMPLES:
            sb.append(this.totalSamples);
        }
        return sb.toString();
    }

    /**
     * Collects items from all groups in group order, skipping children of other types, and returns
     * an empty array when there are none.
     */
    public Object[] getData()
    {
        ArrayList itemList = new ArrayList();
        SwvDataModel[] groups = getChildren();
        for (int ii = 0; ii < groups.length; ++ii)
        {
            if ((groups[ii] instanceof SwvProfileDataGroup))
            {
                SwvDataModel[] items = groups[ii].getChildren();
                for (int jj = 0; jj < items.length; ++jj)
                {
                    if ((items[jj] instanceof SwvProfileDataItem))
                    {
                        itemList.add(items[jj]);
                    }
                }

            }

        }

        SwvProfileDataItem[] list = new SwvProfileDataItem[itemList.size()];
        itemList.toArray(list);
        return list;
    }

    /**
     * Ensures at least one group exists. An id at or past the end appends one new group at the old
     * child count, not at id; for example, with 2 groups, id 5 returns a new group at index 2.
     */
    public SwvProfileDataGroup getDataGroup(int id)
    {
        SwvProfileDataGroup result = null;

        SwvDataModel[] groups = getChildren();

        if (groups.length == 0)
        {
            newDataGroup();
            groups = getChildren();
        }

        if (id >= groups.length)
        {
            result = newDataGroup();
        }
        else
        {
            result = (SwvProfileDataGroup)groups[id];
        }

        return result;
    }

    public int getStatus()
    {
        return this.status;
    }

    public void initialize()
    {
        // Clears the header counters and status after the base class reset.
        super.initialize();
        this.count = 0;
        this.numLost = 0;
        this.coverage = 0;
        this.overlapped = 0;
        this.totalSamples = 0L;
        this.status = 0;
    }

    private SwvProfileDataGroup newDataGroup() {
        SwvProfileDataGroup result = new SwvProfileDataGroup();
        addChild(result);
        return result;
    }

    /**
     * Status restarts at 0 and collects every group's bits; for example, 1 from one group and 2
     * from another give 3.
     */
    public int postFixup()
    {
        this.status = 0;

        SwvDataModel[] groups = getChildren();

        for (int ix = 0; ix < groups.length; ++ix)
        {
            if ((groups[ix] instanceof SwvProfileDataGroup))
            {
                SwvProfileDataGroup group = (SwvProfileDataGroup)groups[ix];
                // Groups pass this total on to their items, so percentages everywhere use the
                // header's count.
                group.totalSamples = this.totalSamples;
                this.status |= group.postFixup();
            }

        }

        return this.status;
    }

    /**
     * Also overwrites status, so getStatus reflects whichever fixup ran last.
     */
    public int preFixup()
    {
        this.status = 0;
        SwvDataModel[] groups = getChildren();
        for (int ix = 0; ix < groups.length; ++ix)
        {
            if ((groups[ix] instanceof SwvProfileDataGroup))
            {
                SwvProfileDataGroup group = (SwvProfileDataGroup)groups[ix];
                this.status |= group.preFixup();
            }

        }
        return this.status;
    }

    public void reportError(final String title, final String message) {
        // asyncExec runs the dialog on the UI thread, so this method can be called from other
        // threads; it returns before the dialog appears.
        Display.getDefault().asyncExec(new Runnable()
        {
            public void run() {
                MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(), title, message);
            }
        });
    }
}
