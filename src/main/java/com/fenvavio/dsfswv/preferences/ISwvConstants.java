/*
 * Holds shared string constants: the preference-store keys that PreferenceInitializer gives
 * defaults and SwvPrefPage edits, plus image key names. Saved values are found by these key
 * strings, so renaming a key leaves any value saved under the old name unread.
 */
package com.fenvavio.dsfswv.preferences;

/**
 * General constants, preferences, etc.
 */
public interface ISwvConstants
{
    /* Preference Constants */
    public static final String P_REFRESH_RATE = "refresh";    
    /**
     * This key and several others below get a default in PreferenceInitializer but no editor on
     * SwvPrefPage.
     */
    public static final String P_PERFORMANCE_COUNTERS = "perfcount";    
    public static final String P_SHOW_EXP_TRACE = "showexptrace";    
    public static final String P_CPI_MAX_SAMPLE = "cpi_max_sample"; //$NON-NLS-1$
    /**
     * Kept as text; PreferenceInitializer turns it into the int 15000 with Integer.decode, so it
     * must stay a literal that decode accepts (decimal, 0x hex or leading-zero octal).
     */
    public static final String P_CPI_MAX_SAMPLE_DEFAULT_VALUE = "15000"; //$NON-NLS-1$ 
    public static final String P_SHOW_STATUS_ERRORS = "showerrors";
    public static final String P_SHOW_BAD_PACKETS = "showBadPackets";
    public static final String P_DEFAULT_EXPRESSION_FORMAT = "expformat";
    public static final String P_TIMESTAMPS = "timestamps";    
    public static final String P_SMART_FORMAT = "smartformat";    
    public static final String P_EXP_TRACE_CAPTURE_SIZE = "exptracecapturesize";    
    public static final String P_HOST_STRINGS_CAPTURE_SIZE = "hoststringscapturesize";    
    public static final String P_INTERRUPTS_CAPTURE_SIZE = "interruptscapturesize";    
       
    /* Images */
    public static final String sIMG_CONFIGURE = "configure";
    public static final String sIMG_CRT64x64  = "crt64x64";
    public static final String sIMG_CRT16x16  = "crt16x16";
    public static final String sIMG_INTERRUPT = "interrupt";
    public static final String sIMG_PAUSE     = "pause";
    public static final String sIMG_PROFILE   = "profile";
    public static final String sIMG_SAVE      = "save";
    public static final String sIMG_RUN       = "run";
    public static final String sIMG_REFRESH   = "refresh";
    public static final String sIMG_STOP      = "stop";
    public static final String sIMG_TRACE     = "trace";            
}
