package com.fenvavio.dsfswv.views.helpers;

import com.fenvavio.dsfswv.Activator;

import java.text.NumberFormat;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * Basic formatter class for SWV Trace views.
 */
public class SwvFormatter implements IPropertyChangeListener
{
    /**
     * Number of nanoseconds in different time units.
     */
    private final static double
        SECONDS = Math.pow(10, 9),
        MILLIS = Math.pow(10, 6),
        MICROS = Math.pow(10, 3),
        NANOS = Math.pow(10, 0);

    /**
     * String format for floating point conversion to string.
     */
    private static String nanosConversionFormat = "%6.3f"; //$NON-NLS-1$

    private static final String EMPTY_STRING = ""; //$NON-NLS-1$

    /**
     * Formatter used to format numbers in current locale.
     */
    private NumberFormat numberFormat;
    
    /**
     * Indicates that numbers will be formatted in a compact way:
     * truncated and scaled to longer durations.
     * This can be turned on and off by the user in the preferences page.
     */
    private boolean smartFormat;
    
    /**
     * Constructor for SwvFormatter.
     */
    public SwvFormatter()
    {
        super();

        numberFormat = NumberFormat.getInstance();
        // Overwritten two lines below; the listener is registered before the stored value is read.
        smartFormat = true;

        IPreferenceStore store = Activator.getDefault().getPreferenceStore();
        store.addPropertyChangeListener(this);
        smartFormat = store.getBoolean("smartformat"); //$NON-NLS-1$

        // Zero fraction digits, so the plain format rounds to whole nanoseconds with locale
        // grouping, e.g. 1500000.4 gives 1,500,000 in an English locale.
        numberFormat.setMinimumFractionDigits(0);
        numberFormat.setMaximumFractionDigits(0);
    }

    /**
     * Format and convert time value in nanoseconds to simplified string
     * representing the fraction of seconds.
     * 
     * @param timeValue Time value in nanoseconds.
     * @return String representing time value in fractions of seconds.
     */
    public String formatNanos(double timeValue)
    {
        // Convenience form that builds into a fresh StringBuilder.
        StringBuilder builder = new StringBuilder();
        formatNanos(builder, timeValue);
        return builder.toString();
    }
    
    /**
     * Format and convert time value in nanoseconds to simplified string
     * representing the fraction of seconds. This is used so that string
     * building can be sent to pre-existing StringBuilder.
     * 
     * @param builder String builder used.
     * @param timeValue Time value in nanoseconds.
     */
    public void formatNanos(StringBuilder builder, double timeValue)
    {
        if (smartFormat)
        {
            double divisor;
            String unit = EMPTY_STRING;

            // Picks the largest unit the value reaches; values under 1000, including negatives,
            // stay in ns.
            if (timeValue < MICROS)
            {
                divisor = NANOS;
                unit = "ns"; //$NON-NLS-1$
            }
            else if (timeValue < MILLIS)
            {
                divisor = MICROS;
                unit = "us"; //$NON-NLS-1$
            }
            else if (timeValue < SECONDS)
            {
                divisor = MILLIS;
                unit = "ms"; //$NON-NLS-1$
            }
            else
            {
                divisor = SECONDS;
                unit = "s"; //$NON-NLS-1$
            }
    
            // Width 6 with three decimals in the default locale: 1500000 ns gives " 1.500ms", 999
            // ns gives "999.000ns".
            String conversionString = String.format(nanosConversionFormat, timeValue / divisor);
            builder.append(conversionString);
            builder.append(unit);
        }
        else
        {
            builder.append(formatNumber(timeValue));
            builder.append("ns"); //$NON-NLS-1$
        }
    }

    /**
     * Uses standard number formatter to format double value.
     * 
     * @param d Double value that will be formatted.
     * @return String representing double value formatted to current locale.
     */
    public String formatNumber(double d)
    {
        return numberFormat.format(d);
    }

    /**
     * Stops following the preference store.
     */
    public void dispose()
    {
        Activator.getDefault().getPreferenceStore().removePropertyChangeListener(this);
    }

    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
        if (event.getProperty().equals("smartformat")) //$NON-NLS-1$
        {
            // The event's new value must be a Boolean, or the cast throws ClassCastException.
            smartFormat = (Boolean)event.getNewValue();
        }
    }
}
