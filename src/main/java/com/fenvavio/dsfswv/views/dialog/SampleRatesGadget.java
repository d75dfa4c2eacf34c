/*
 * A combo gadget listing the PC sample rates the target supports for a given core clock.
 * DetectGadget calls clockChanged with the clock text. clockChanged parses it, posts a
 * SwvListPCSampleRates request through the SWV manager, and refills the combo with a label entry
 * followed by each returned rate. It clears the host dialog's error message on success and sets it
 * on failure. okPressed stores only the leading digits of the combo text.
 */
package com.fenvavio.dsfswv.views.dialog;

import com.fenvavio.debugcommon.swv.SwvException;
import com.fenvavio.dsfswv.controller.SwvManager;
import com.fenvavio.dsfswv.packets.SwvListPCSampleRates;
import com.fenvavio.utils.dialogs.GadgetCombo;
import com.fenvavio.utils.dialogs.GadgetDialog;

import org.eclipse.swt.custom.CCombo;

/**
 * This class deals with autodetection of PC sampling.
 */
public class SampleRatesGadget extends GadgetCombo
{
    /**
     * The manager through which rate requests are posted; it is set once in the constructor.
     */
    private SwvManager   fSwvManager;

    public SampleRatesGadget(String name, int style, String key, String label, String[] values, String defValue, SwvManager fSwvManager)
    {
        super(name, style, key, label, values, defValue);
        this.fSwvManager = fSwvManager;
    }
    
    public void clockChanged(String clockStr)
    {
        String mess = null;
        try
        {
            // Hex text such as "0x..." also parses; text that is not a number throws
            // NumberFormatException, which is shown below as "NumberFormatException: <message>".
            int clock = Integer.decode(clockStr);
            int[] rates = getPCSampleRates(clock);            
            String[] csval = getRates(rates);      
            
            // The new array replaces the choices, and its first entry, the label, becomes the
            // value before fillCombo runs.
            setValueArray(csval);
            setValue(csval[0]);
            fillCombo();
            
            ((GadgetDialog)getHost()).setErrorMessage(null);            
        }
        catch (Exception e)
        {
            // An SwvException message is shown as it is; any other exception is prefixed with its
            // simple class name.
            if(e instanceof SwvException){
                mess = e.getMessage();
            }
            else{
                mess = String.format("%s: %s",e.getClass().getSimpleName() , e.getMessage());
            }  
            
            ((GadgetDialog)getHost()).setErrorMessage(mess);
        }       
    }
    
    private String extractNumber(String value)
    {
        String res = value;
        
        // Keeps the text before the first non-digit, e.g. "1000 Hz" gives "1000". Text that starts
        // with a non-digit gives "", but text with no digits at all splits into an empty array and
        // is returned unchanged.
        String[] splits = value.split("\\D+");
        for(int i = 0 ; i < splits.length; i++){
            // The loop only ever reaches element 0.
            if(splits != null && splits.length > 0)
            {            
                res = splits[i];
                break;            
            }
        }

        return res;
    }
    
    private int[] getPCSampleRates(int clock)
        throws Exception    
    {
        // A clock of 0, which DetectGadget produces when its query fails, is rejected before any
        // request is posted.
        if( clock == 0){
            throw new SwvException("Unable to determine target clock speed. Please enter your target clock speed.");
        }
        
        int[] modRates = new int[0];
        SwvListPCSampleRates pcRates = null;        
        
        pcRates = new SwvListPCSampleRates(clock);               
        pcRates.post(fSwvManager);
        modRates = pcRates.getRates();
        
        // An empty rate list also counts as failure; the bundle message is followed by the clock
        // value.
        if( modRates.length == 0){
            throw new SwvException(Messages.getString("SwvConfigureDialog.23") + clock);
        }
        
        return modRates;
    }
    
    private String[] getRates(int[] rates)
    {
        int i;
        // One extra slot: index 0 holds the bundle label and the rates follow, e.g. {10, 20} gives
        // [label, "10", "20"].
        String[] arr = new String[rates.length+1];
        
        arr[0] = Messages.getString("SampleRatesGadget.0");
        
        for(i = 0; i < rates.length; i++){
            arr[i+1] = Integer.toString(rates[i]);            
        }

        return arr;
    }

    public void okPressed()
    {
        
        // Reads the live combo text rather than the stored value, so a rate typed or picked since
        // the last setValue is the one kept.
        String value =  ((CCombo)getWidget()).getText();
        value = extractNumber(value);
        setValue(value);
    }

}
