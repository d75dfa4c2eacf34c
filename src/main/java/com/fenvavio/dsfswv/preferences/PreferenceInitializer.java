/*
 * Registers default values for every preference key in ISwvConstants in the plugin's preference
 * store. The store returns a default for any key that has no saved value, and SwvPrefPage's field
 * editors fall back to these when defaults are restored. The capture-size and refresh defaults sit
 * inside the ranges SwvPrefPage enforces.
 */
package com.fenvavio.dsfswv.preferences;

import com.fenvavio.dsfswv.Activator;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * 
 * This class provides default values for the preference store used by the SWV plugin.
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer
{
    private static final boolean SHOW_EXP_TRACE_DEFAULT = true;
    private static final boolean SHOW_PERF_COUNTERS_DEFAULT = true;
    
    public void initializeDefaultPreferences()
    {
        // This is the same store that SwvPrefPage binds in its constructor, so these defaults are
        // the ones its editors show.
        IPreferenceStore     pStore = Activator.getDefault().getPreferenceStore();

        // SwvPrefPage accepts only 500 or more for this key, so 1000 lies inside its range.
        pStore.setDefault(ISwvConstants.P_REFRESH_RATE, 1000);                                                  // default 1 hz refresh
        pStore.setDefault(ISwvConstants.P_PERFORMANCE_COUNTERS, SHOW_PERF_COUNTERS_DEFAULT);                    // default show perf counters
        pStore.setDefault(ISwvConstants.P_SHOW_EXP_TRACE, SHOW_EXP_TRACE_DEFAULT);                              // default show expression trace
        // Integer.decode turns "15000" into 15000; a malformed constant would throw here, and no
        // default after this line would be set.
        pStore.setDefault(ISwvConstants.P_CPI_MAX_SAMPLE, Integer.decode(ISwvConstants.P_CPI_MAX_SAMPLE_DEFAULT_VALUE).intValue());   // Max # of samples to track for CPI display
        pStore.setDefault(ISwvConstants.P_SHOW_STATUS_ERRORS, true);
        pStore.setDefault(ISwvConstants.P_SHOW_BAD_PACKETS, false);                                             // default don't show bad/unknown packets.
        pStore.setDefault(ISwvConstants.P_TIMESTAMPS, true);       
        pStore.setDefault(ISwvConstants.P_SMART_FORMAT, true);                                                     
        // As a printf-style pattern, 0x%x turns a value of 255 into 0xff.
        pStore.setDefault(ISwvConstants.P_DEFAULT_EXPRESSION_FORMAT, "0x%x");                                                     
        // All three capture sizes default to 1024, above the minimum of 16 that SwvPrefPage
        // checks.
        pStore.setDefault(ISwvConstants.P_HOST_STRINGS_CAPTURE_SIZE, 1024);                                                     
        pStore.setDefault(ISwvConstants.P_EXP_TRACE_CAPTURE_SIZE, 1024);                                                     
        pStore.setDefault(ISwvConstants.P_INTERRUPTS_CAPTURE_SIZE, 1024);
    }
}
