/*
 * A base for configuration dialogs that edit a shared SwvProperties object through gadgets. A
 * subclass supplies the title, the message and its own gadgets, and the base adds a common group
 * with a collection-rate gadget. Each gadget's name doubles as its property key. initWidgets
 * copies property values into the gadgets, and okPressed copies the gadget values back into
 * properties. An extra "Defaults" button refills the gadgets from a fresh SwvProperties with
 * default values.
 */
package com.fenvavio.dsfswv.views.dialog;

import com.fenvavio.dsfswv.views.helpers.SwvProperties;
import com.fenvavio.utils.dialogs.GadgetData;
import com.fenvavio.utils.dialogs.GadgetDialog;
import com.fenvavio.utils.dialogs.GadgetGroup;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public abstract class SwvBaseConfigureDialog extends GadgetDialog {

	/**
	 * This id only has to differ from the standard dialog button ids, so that buttonPressed can
	 * tell the Defaults button apart and pass every other id to the superclass.
	 */
	private static final int DEFAULT_BUTTON_ID = 999;
	public static final int TypeInterrupt = 1;
    public static final int TypeEmpty = 0; 
    public static final int TypeProfile = 2;
    public static final int TypeDatWatch = 3;
    public static final int TypeHostStrings = 4;
    public static final int TypeDynMemory = 5;
    
    
	protected SwvProperties properties;	

	/**
	 * The abstract getters run inside this constructor, before any subclass constructor body, so
	 * their implementations can rely on properties but not on subclass fields.
	 */
	public SwvBaseConfigureDialog(Shell shell, SwvProperties properties) {
		super(shell);
		// properties must be set before getGadgetData, because getCommonData reads the "rate"
		// property from it.
		this.properties = properties;
		setDialogTitle(getDialogTitle());
		setDialogMessage(getDialogMessage());
		GadgetData[] data = getGadgetData();
	    setData(data);
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		if (DEFAULT_BUTTON_ID == buttonId) {			
			// The defaults only fill the gadgets; properties stays the object passed to the
			// constructor, so okPressed writes the shown values there.
			SwvProperties defaults = new SwvProperties();
			defaults.setDefaults();
			initWidgets(defaults);		
		} else {
			super.buttonPressed(buttonId);
		}
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// create default button
		createButton(parent, DEFAULT_BUTTON_ID, "Defaults", false);
	    
		super.createButtonsForButtonBar(parent);
	}

	private GadgetData[] getCommonData() {
		GadgetGroup group1 = new GadgetGroup(Messages.getString("SwvNewConfigure.5")); //$NON-NLS-1$
		
		GadgetData common[] = new GadgetData[] {
			group1,
			new CollectionRateGadget("rate", Messages.getString("SwvNewConfigure.6"), Messages.getString("SwvNewConfigure.7"), properties.getProperty("rate")),
			new GadgetGroup()
			};
			
		return common;
	}
	
	public abstract GadgetData[] getDialogData();
	
	public abstract String getDialogMessage();
	public abstract String getDialogTitle();
	
	/**
	 * The subclass gadgets come first and the common rate group comes last in the merged array.
	 */
	private GadgetData[] getGadgetData() {
		GadgetData data1[] = getDialogData();
		GadgetData data2[] = getCommonData();	
	    return GadgetData.mergeGadgets(new GadgetData[][]{ data1, data2 });
	}
	
	/**
	 * Finds the gadget whose name equals id and returns its value, or null when no gadget has that
	 * name.
	 */
	protected String getValue(String id, GadgetData[] gadgetData) {
		GadgetData data = GadgetData.findName(id, gadgetData);
		if (data != null) {
			return data.getValue(); 			
		} else {
			return null;
		}		
	}

	private void initWidgets(SwvProperties values) {
		GadgetData dialogData[] = getData();
		for (int i =0; i < dialogData.length; ++i) {
			if (this.dialogData[i] == null) {
				continue;
			}
			String gadgetname = dialogData[i].getName();
			
			// Unnamed gadgets such as groups are skipped. A property with no value leaves its
			// gadget as it is, and refresh shows each updated value in its widget.
			if (gadgetname != null) {
				String value = values.getProperty(gadgetname);
				if (value != null) {
					dialogData[i].setValue(value);
					dialogData[i].refresh();
				}				
			}			
		}
	}
	
	@Override
	public void okPressed() {
		// super.okPressed runs first. The copy below then writes each named gadget's value into
		// properties under that name, for example the rate gadget into "rate".
		super.okPressed();
		for(int i = 0; i < this.dialogData.length; ++i) {
			if (dialogData[i] == null) {
				continue;
			}					
			String gadgetname = dialogData[i].getName();
			if (gadgetname != null) {
				properties.setProperty(gadgetname, dialogData[i].getValue());
			}			
		}
	}
	
    @Override
	public int open() {
    	return super.open();
    }	
}
