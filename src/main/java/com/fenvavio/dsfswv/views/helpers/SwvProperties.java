package com.fenvavio.dsfswv.views.helpers;

import com.fenvavio.dsfswv.Activator;

import java.util.Properties;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Properties class holding context specific variables.
 */
public class SwvProperties extends Properties
{
    /**
     * Separates MRU catalog items in property value.
     */
    protected static final String SEP = ","; //$NON-NLS-1$
    /**
     * Separates MRU variable and latest properties.
     */
    protected static final String SUB_SEP = ";"; //$NON-NLS-1$

    /**
     * Default SWO capture size in bytes.
     */
    private static final int DEFAULT_CAPTURE_SIZE = 1024;
    private static final String EMPTY_STRING = ""; //$NON-NLS-1$
    
    // Property string list:
    
    /**
     * SWO capture size in bytes.
     */
    public static final String PROP_CAPTURE_SIZE = "captureSize"; //$NON-NLS-1$

    /**
     * Target frequency in Hertz.
     */
    public static final String PROP_CLOCK = "clock"; //$NON-NLS-1$

    /**
     * Host Strings file.
     */
    public static final String PROP_HOST_STRINGS_FILE = "hsFile"; //$NON-NLS-1$
    
    /**
     * Host Strings id MRU list.
     */
    public static final String PROP_HOST_STRINGS_ID = "hsId"; //$NON-NLS-1$
    
    /**
     * Debugged file's interrupt trace flag.
     */
    public static final String PROP_INT_TRACE_FLAG = "itFlag"; //$NON-NLS-1$
    
    /**
     * Debugged file's interrupt stats flag.
     */
    public static final String PROP_INT_STATS_FLAG = "isFlag"; //$NON-NLS-1$
    
    /**
     * Manual modes.
     */
    public static final String PROP_MANUAL = "manual";  //$NON-NLS-1$
    
    /**
     * Max sample rate in Hertz.
     */
    public static final String PROP_MAX_SAMPLE_RATE = "sample";  //$NON-NLS-1$
    
    /**
     * OS or RTOS configuration file.
     */
    public static final String PROP_OS_CONFIG_FILE = "osFile"; //$NON-NLS-1$
    
    /**
     * OS or RTOS configuration flag.
     */
    public static final String PROP_OS_CONFIG_FLAG = "osFlag"; //$NON-NLS-1$
    
    /**
     * Perf counter flag.
     */
    public static final String PROP_PERF_COUNTERS = "perfFlag"; //$NON-NLS-1$
    
    /**
     * Display refresh rate in seconds.
     */
    public static final String PROP_RATE = "rate";  //$NON-NLS-1$
    
    /**
     * Timestamp flag. 
     */
    public static final String PROP_TIMESTAMPS = "timestamps"; //$NON-NLS-1$
    
    /**
     * Clock style.
     */
    public static final String PROP_TYPE = "type"; //$NON-NLS-1$

    static final long serialVersionUID = 0L;

    /**
     * Constructor for SWV properties.  This assigns the defaults when any
     * property value hasn't been set.  It uses the preferences defaults
     * as the initial settings.
     */
    public SwvProperties()
    {
        super();

        // Defaults only fill keys that have no value yet, except capture size and OS config file,
        // which setDefaults always resets.
        setDefaults();
    }

    /**
     * Returns the current boolean value associated with the specified key.
     * 
     * @param key Property key string.
     * @return Whether key's associated value is true (only if "true" is 
     * assigned to the value).
     */
    public boolean getBooleanProperty(String key)
    {
        String property = getMRULatestProperty(key);
        // Only the first MRU entry is parsed, and only a case-insensitive "true" gives true.
        return Boolean.parseBoolean(property);
    }

    /**
     * Convenience method for returning integer property.
     * 
     * @param key Key string associated with property.
     * @return Returns property value as integer if it can be extracted, zero 
     * otherwise.
    */
    public int getIntProperty(String key)
    {
        String property = getMRULatestProperty(key);
        
        int value = 0;

        try
        {
            // Long.decode accepts decimal, 0x or # hex and leading-zero octal; masking to 32 bits
            // then casting lets large hex wrap, e.g. "0xFFFFFFFF" gives -1 and "0x100000000" gives
            // 0.
            value = (int)(Long.decode(property) & 0xffffffffL);
        }
        catch (NumberFormatException e)
        {
        }
        catch (NullPointerException e)
        {
        }

        // Unparsable text or a missing key leaves the result at zero.
        return value;
    }

    /**
     * Gets the MRU latest string property.
     * If no subproperties found then original value is returned.
     * 
     * @param key Property keystring.
     * @return First property string value.
     */
    private String getMRULatestProperty(String key) 
    {
        // Entries are separated by commas and each entry's fields by semicolons; the first field
        // of the first entry is returned, e.g. "x;y,z" gives "x". The key must have a value, or
        // split throws NullPointerException.
        String fullString = getProperty(key);
 
        String[] mruStrings = fullString.split(SEP);
        if (mruStrings == null || mruStrings.length == 0)
        {
            return fullString;
        }
        
        String[] latestStrings = mruStrings[0].split(SUB_SEP);
        if (latestStrings == null || latestStrings.length == 0)
        {
            return mruStrings[0];
        }

        return latestStrings[0];
    }

    /**
     * Sets the boolean value associated with the specified key.
     * 
     * @param key Property key string.
     * @param value True or false boolean value (assigned as "true" or "false"
     * string).
     */
    public void setBooleanProperty(String key, boolean value)
    {
        // Stored as the literal "true" or "false" so getBooleanProperty can read it back.
        setProperty(key, Boolean.toString(value));
    }

    /**
     * Sets the boolean property value associated with the specified key.
     * 
     * @param key Property key string.
     * @param booleanString Boolean value represented as string that will be
     * converted to boolean.
     */
    public void setBooleanProperty(String key, String booleanString)
    {
        // Any text other than a case-insensitive "true", including null, stores false.
        boolean value = Boolean.parseBoolean(booleanString);
        setBooleanProperty(key, value);
    }

    /**
     * If boolean property is empty then initialize it to specific boolean
     * value.
     * 
     * @param key Property key string.
     * @param def Default value only used when property is empty.
     */
    public void setBooleanPropertyIfEmpty(String key, boolean def)
    {
        // Empty here means absent: a key already holding "" is left untouched.
        if (getProperty(key) == null)
        {
            setBooleanProperty(key, def);
        }
    }

    /**
     * Sets all properties to the defaults established in the preferences.
     */
    public void setDefaults()
    {
        IPreferenceStore store =
            Activator.getDefault().getPreferenceStore();

        setIntPropertyIfEmpty(PROP_TYPE, -1);
        setIntPropertyIfEmpty(PROP_CLOCK, -1);
        // The preference value is copied when setDefaults runs; later preference changes do not
        // touch a key that is already set.
        setIntPropertyIfEmpty(PROP_RATE, store.getInt("refresh")); //$NON-NLS-1$

        setBooleanPropertyIfEmpty(PROP_MANUAL, false);
        setBooleanPropertyIfEmpty(PROP_TIMESTAMPS, true);
        setIntPropertyIfEmpty(PROP_MAX_SAMPLE_RATE, 48828);
        
        // Interrupt Timer Trace Tab.
        setPropertyIfEmpty(PROP_INT_TRACE_FLAG, Boolean.toString(true));
        setPropertyIfEmpty(PROP_INT_STATS_FLAG, Boolean.toString(true));

        // Unlike the neighbouring calls, capture size is always reset to 1024 bytes.
        setIntProperty(PROP_CAPTURE_SIZE, DEFAULT_CAPTURE_SIZE);
        
        // OS Configuration Tab.
        setPropertyIfEmpty(PROP_OS_CONFIG_FLAG, Boolean.toString(false));
        // Always cleared, even if a file was set, while the OS config flag keeps any existing
        // value.
        setProperty(PROP_OS_CONFIG_FILE, EMPTY_STRING);

        // Host Strings Tab.
        setPropertyIfEmpty(PROP_HOST_STRINGS_FILE, EMPTY_STRING);
        setPropertyIfEmpty(PROP_HOST_STRINGS_ID, EMPTY_STRING);
        
        // Perf counter flag.
        setBooleanPropertyIfEmpty(PROP_PERF_COUNTERS, store.getBoolean("perfcount")); //$NON-NLS-1$
    }

    /**
     * Convenience method for setting integer property.
     * 
     * @param key Key string associated with property.
     * @param value Integer value that will be assigned to property as
     * decimal string.
     */
    public void setIntProperty(String key, int value)
    {
        // Stored in decimal, which getIntProperty's Long.decode reads back unchanged.
        setProperty(key, Integer.toString(value));
    }

    /**
     * Sets integer property from string representation.
     * 
     * @param key Key for property.
     * @param valueStr Number string will be converted to integer and assigned
     * to property.
     */
    public void setIntProperty(String key, String valueStr)
    {
        int value = 0;

        try
        {
            // Same 32-bit wrap as getIntProperty; text that does not parse stores 0.
            value = (int)(Long.decode(valueStr) & 0xffffffffL);
        }
        catch (NumberFormatException e)
        {
            // Ignore.
        }

        setIntProperty(key, value);
    }

    /**
     * If integer property is empty then initialize it to specific
     * value.
     * 
     * @param key Property key string.
     * @param def Default value only used when property is empty.
     */
    public void setIntPropertyIfEmpty(String key, int def)
    {
        // Only an absent key gets the default; existing text is kept even if it is not a number.
        if (getProperty(key) == null)
        {
            setIntProperty(key, def);
        }
    }

    /**
     * If string property is empty then initialize it to constant string.
     * 
     * @param key Property key string.
     * @param value String value.
     */
    public void setPropertyIfEmpty(String key, String value)
    {
        if (getProperty(key) == null)
        {
            setProperty(key, value);
        }
    }
}
