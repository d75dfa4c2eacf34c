/*
 * Builds the preference page that edits part of the SWV preferences in the activator's store. The
 * constructor binds the store and sets a description made from the plugin ID and the bundle
 * version. createFieldEditors then adds one field editor per key, and FieldEditorPreferencePage
 * loads, validates and saves each value. Labels come from the preferences Messages bundle.
 */
package com.fenvavio.dsfswv.preferences;

import com.fenvavio.dsfswv.Activator;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page for the SWV plugin settings.
 */
public class SwvPrefPage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage
{

    public SwvPrefPage()
    {
        // GRID lays all field editors out in a shared column grid.
        super(FieldEditorPreferencePage.GRID);
        setPreferenceStore(Activator.getDefault().getPreferenceStore());
        // The description is the plugin ID, " v", then this header; a bundle without the header
        // would show "null".
        String bundleVersion = Activator.getDefault().getBundle().getHeaders().get("Bundle-Version"); //$NON-NLS-1$
        String pluginID = Activator.getDefault().getPluginID();
        setDescription(pluginID + " v" + bundleVersion); //$NON-NLS-1$
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.preference.FieldEditorPreferencePage#createFieldEditors()
     */
    @Override
    public void createFieldEditors()
    {
        IntegerFieldEditor  intEditor;
        
        intEditor = new IntegerFieldEditor(ISwvConstants.P_REFRESH_RATE, Messages.getString("SwvPrefPage.0"), getFieldEditorParent()); //$NON-NLS-1$
        // A value under 500 marks the editor invalid, and the page cannot be applied until it is
        // corrected.
        intEditor.setValidRange(500, Integer.MAX_VALUE);
        addField(intEditor);

        // No setValidRange call here, so this editor keeps the IntegerFieldEditor default range.
        addField(new IntegerFieldEditor(ISwvConstants.P_CPI_MAX_SAMPLE, Messages.getString("SwvPrefPage.4"), getFieldEditorParent()));

        intEditor = new IntegerFieldEditor(ISwvConstants.P_HOST_STRINGS_CAPTURE_SIZE, Messages.getString("SwvPrefPage.8"), getFieldEditorParent());
        // The three capture sizes share a minimum of 16; intEditor can be reused because each
        // editor goes to addField before the next one is made.
        intEditor.setValidRange(16, Integer.MAX_VALUE);
        addField(intEditor);
        intEditor = new IntegerFieldEditor(ISwvConstants.P_EXP_TRACE_CAPTURE_SIZE, Messages.getString("SwvPrefPage.9"), getFieldEditorParent());
        intEditor.setValidRange(16, Integer.MAX_VALUE);
        addField(intEditor);
        intEditor = new IntegerFieldEditor(ISwvConstants.P_INTERRUPTS_CAPTURE_SIZE, Messages.getString("SwvPrefPage.10"), getFieldEditorParent());
        intEditor.setValidRange(16, Integer.MAX_VALUE);
        addField(intEditor);
        
        // Only these two boolean keys get checkboxes; the other boolean keys have no editor on
        // this page.
        addField(new BooleanFieldEditor(ISwvConstants.P_TIMESTAMPS, Messages.getString("SwvPrefPage.7"), getFieldEditorParent()));                

        addField(new BooleanFieldEditor(ISwvConstants.P_SMART_FORMAT, Messages.getString("SwvPrefPage.6"), getFieldEditorParent()));
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
     */
    public void init(IWorkbench workbench)
    {
    }
}
