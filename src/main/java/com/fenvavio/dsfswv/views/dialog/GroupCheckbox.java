/*
 * A checkbox gadget that keeps a GadgetGroup enabled exactly when the box is checked. It registers
 * itself as its own listener, and Modify events reaching eventHappened resync the group.
 * hostCreated syncs once as well, so the group starts in the right state before any change.
 */
package com.fenvavio.dsfswv.views.dialog;

import com.fenvavio.utils.dialogs.GadgetCheckbox;
import com.fenvavio.utils.dialogs.GadgetGroup;
import com.fenvavio.utils.general.IGenericListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Widget;

/**
 * Checkbox that enables or disables a gadget group according to its selection.
 */
public class GroupCheckbox extends GadgetCheckbox implements IGenericListener {
    
    GadgetGroup group;
    
    /**
     * Short form with no key, no label and an unchecked default.
     */
    public GroupCheckbox(String name, GadgetGroup _group) {
        this(null, name, null, false, _group);
    }
    
    public GroupCheckbox(String name, String key, String label, boolean defValue, GadgetGroup group) {
        super(name, key, label, defValue);
        this.group = group;
        addListener(this);
    }
    
    /* (non-Javadoc)
     * @see com.fenvavio.utils.general.IGenericListener#eventHappened(int, java.lang.Object)
     */
    public void eventHappened(int eventCode, Object data)
    {
        // A null group turns both sync points into no-ops; event codes other than Modify are
        // ignored.
        if( eventCode == SWT.Modify && group != null ){
            Widget w = getWidget();
            if( w instanceof Button ){
                group.setEnabled(((Button)w).getSelection());
            }
        }
    }

    /* (non-Javadoc)
     * @see com.fenvavio.utils.dialogs.GadgetCheckbox#hostCreated(java.lang.Object)
     */
    protected void hostCreated(Object host)
    {
        super.hostCreated(host);
        
        Widget w = getWidget();
        // Initial sync: a box that starts checked enables the group at once, without waiting for a
        // click.
        if( w instanceof Button && group != null ){
            group.setEnabled(((Button)w).getSelection());
        }
    }
}
