/*
 * Shows a gadget dialog for trace setup with two gadgets tied to the target, a clock detection
 * gadget and a sample rate gadget, plus a link that opens the plugin's preference page. OK starts
 * disabled when the caller says the trace is already configured. It is enabled again after the
 * third event from the gadgets, or whenever the error message is cleared. On OK, each named gadget
 * value is written into the shared SwvProperties, and a warning appears if the sample value
 * exceeds the cpi_max_sample preference.
 */
package com.fenvavio.dsfswv.views.master;

import com.fenvavio.dsfswv.Activator;
import com.fenvavio.dsfswv.controller.AbstractSwvTarget;
import com.fenvavio.dsfswv.views.dialog.DetectGadget;
import com.fenvavio.dsfswv.views.dialog.Messages;
import com.fenvavio.dsfswv.views.dialog.SampleRatesGadget;
import com.fenvavio.dsfswv.views.helpers.SwvProperties;
import com.fenvavio.utils.dialogs.GadgetData;
import com.fenvavio.utils.dialogs.GadgetDialog;
import com.fenvavio.utils.general.IGenericListener;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class SwvConfigureRedTraceDialog extends GadgetDialog implements
		IGenericListener {
	protected SwvProperties properties;
	private Shell parentShell;
	/**
	 * When true, OK is disabled as soon as the buttons are created.
	 */
	private boolean configured;

	private int eventCount = 0;

	protected AbstractSwvTarget fTarget;

	public SwvConfigureRedTraceDialog(Shell shell, SwvProperties properties,
	        boolean configured, AbstractSwvTarget target) {
		super(shell, Messages.getString("SwvNewConfigure.10"), Messages //$NON-NLS-1$
		        .getString("SwvNewConfigure.11")); //$NON-NLS-1$

		this.properties = properties;
		this.parentShell = shell;
		this.configured = configured;
		this.fTarget = target;

		// Built after the fields are assigned, because the gadgets read properties and fTarget.
		setData(getDialogData());

	}

	public GadgetData[] getDialogData() {

		DetectGadget detect = new DetectGadget("clock", //$NON-NLS-1$
		        Messages.getString("SwvNewConfigure.1"), //$NON-NLS-1$
		        Messages.getString("SwvNewConfigure.2"), //$NON-NLS-1$
		        properties.getProperty("clock"), //$NON-NLS-1$
		        fTarget);
		// The dialog listens to both gadgets, and every event they fire counts toward enabling OK.
		detect.addListener(this);

		SampleRatesGadget sampleGadget = new SampleRatesGadget(
        "sample", //$NON-NLS-1$
		        SWT.BORDER,
		        Messages.getString("SwvNewConfigure.3"), //$NON-NLS-1$
		        Messages.getString("SwvNewConfigure.4"), //$NON-NLS-1$
		        null, null, fTarget.getSwvManager());
		sampleGadget.addListener(this);

		// The sample gadget is registered to hear clock changes from the detect gadget.
		detect.setClockListener(sampleGadget);

		return new GadgetData[] {
		        detect, sampleGadget
		};
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);

		Link link = new Link(area, SWT.NONE);
		link.setLayoutData(new GridData(SWT.LEFT,
		        SWT.BOTTOM, false, true, 2, 1));
		link.setText(Messages.getString("SwvNewConfigure.14")); //$NON-NLS-1$
		link.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				PreferencesUtil.createPreferenceDialogOn(null, "com.fenvavio.dsfswv.preferences.SwvPrefPage", null, null).open(); //$NON-NLS-1$
			}
		});
		return area;

	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);

		getButton(IDialogConstants.OK_ID).setEnabled(!configured);

	}

	@Override
	public void okPressed() {
		super.okPressed();

		for (int i = 0; i < dialogData.length; i++) {
			if (dialogData[i] != null) {
				String name = dialogData[i].getName();
				if (name != null) {
					// Null entries and gadgets without a name are skipped; the others store their
					// value under their own name, such as "clock" or "sample".
					properties.setProperty(name, dialogData[i].getValue());
				}
			}
		}

		int sample = properties.getIntProperty("sample"); //$NON-NLS-1$
		int maxSample = Activator.getDefault().getPreferenceStore()
		        .getInt("cpi_max_sample"); //$NON-NLS-1$

		// The value is still saved; the warning only reports it. For example, sample 200000 with a
		// maximum of 100000 shows the message ending in "100000 Hz.".
		if (sample > maxSample) {
			MessageBox mb = new MessageBox(parentShell, SWT.ICON_WARNING);

			mb.setText(Messages.getString("SwvNewConfigure.12")); //$NON-NLS-1$
			mb.setMessage(Messages.getString("SwvNewConfigure.13") + " " //$NON-NLS-1$ //$NON-NLS-2$
			        + String.valueOf(maxSample) + " Hz."); //$NON-NLS-1$
			mb.open();

		}
	}

	public void eventHappened(int eventId, Object source) {
		eventCount++;
		// Only the third event enables OK; the count keeps rising, and later events change nothing
		// here.
		if (eventCount == 3)
			getButton(IDialogConstants.OK_ID).setEnabled(true);
	}

	@Override
	public void setErrorMessage(String newMessage) {
		// A non-null message disables OK and null enables it, regardless of configured or the
		// event count.
		getButton(IDialogConstants.OK_ID).setEnabled(newMessage == null);
		super.setErrorMessage(newMessage);
	}
}
