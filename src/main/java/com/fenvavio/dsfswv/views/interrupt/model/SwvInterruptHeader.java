/*
 * Roots the interrupt statistics tree as a lazily created shared instance whose children are
 * groups and whose grandchildren are rows. Both fixup passes cascade down the tree. postFixup
 * copies totalSamples into each group before the group copies it on to its rows. The OR of the
 * returned bits is kept for getStatus, and getData flattens the rows of every group into one
 * array.
 */
package com.fenvavio.dsfswv.views.interrupt.model;

import com.fenvavio.dsfswv.model.SwvDataModel;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class SwvInterruptHeader extends SwvDataModel{

	public static final int TOTAL_SAMPLES = 1;
	public long totalSamples = 0;

	public static final int FlagPreemptIncluded = (1<<0);
	public static final int FlagOverheadIncluded = (1<<1);
	public static final int FlagSleepIncluded = (1<<2);

	public byte count = 0;
	public byte numLost = 0;
	public byte flags = 0;
	
	int status = 0;
	
	/**
	 * Shared instance made on the first getDefault call; dispose clears it, so the next call
	 * builds a new header.
	 */
	public static SwvInterruptHeader instance = null;

	public static SwvInterruptHeader getDefault() {
		if (instance == null) {
			instance = new SwvInterruptHeader();
		}
		return instance;
	}
	
	public void dispose() {
		instance = null;
	}

	/**
	 * With no children, one group is created first, so id 0 then returns it. Otherwise an id at or
	 * past the end appends one new group and returns that, whatever the id's value.
	 */
	public SwvInterruptDataGroup getDataGroup(int id) {
		SwvInterruptDataGroup group = null;
		SwvDataModel[] datas = getChildren();
		if (datas.length == 0) {
			group = newDataGroup();
			datas = getChildren();
		}
		if (id >= datas.length) {
			group = newDataGroup();
		}
		else {
			group = (SwvInterruptDataGroup)datas[id];
		}
			
		return group;
	}
	
	 private SwvInterruptDataGroup newDataGroup() {
		SwvInterruptDataGroup group = new SwvInterruptDataGroup();
		addChild(group);
		return group;
	}

	public SwvDataModel[] getData() {
		SwvDataModel[] datas = getChildren();
		ArrayList<SwvDataModel> items = new ArrayList<SwvDataModel>();
		for (int i = 0; i < datas.length; i++) {
			if (datas[i] instanceof SwvInterruptDataGroup) {
				SwvDataModel[] members = datas[i].getChildren();
				for (int j = 0; j < members.length; j++) {
					if (members[j] instanceof SwvInterruptDataItem) {
						items.add(members[j]);
					}
				}
			}
		}
		// The array's runtime type is the row type, so callers may cast the result to
		// SwvInterruptDataItem[].
		SwvInterruptDataItem[] itemdata = new SwvInterruptDataItem[items.size()];
		items.toArray(itemdata);
		return itemdata;
	}

	public int getStatus() {
		return status;
	}


	public void initialize() {
		super.initialize();
		count = 0;
		numLost = 0;
		flags = 0;
		totalSamples = 0;
		status = 0;
	}

	@Override
	public String format(int col) {
		
		StringBuilder builder = new StringBuilder();
		switch (col) {
        case TOTAL_SAMPLES:
        	builder.append(totalSamples);
        	break;
        default:
        	break;
		}

		return builder.toString();
	}

	@Override
	public int preFixup() {
		// Status is reset before each pass, so getStatus reports only the bits from the most
		// recent preFixup or postFixup.
		status = 0;
		SwvDataModel[] datas = getChildren();
		for (int i = 0; i < datas.length; i++) {
			if (datas[i] instanceof SwvInterruptDataGroup) {
				status |= ((SwvInterruptDataGroup)datas[i]).preFixup();
			}
		}
		return status;
	}

	@Override
	public int postFixup() {
		status = 0;
		SwvDataModel[] datas = getChildren();
		for (int i = 0; i < datas.length; i++) {
			if (datas[i] instanceof SwvInterruptDataGroup) {
				SwvInterruptDataGroup group = (SwvInterruptDataGroup)datas[i];
				group.totalCount = totalSamples;
				status |= group.postFixup();
			}
		}
		return status;
	}
	
	public void reportError(final String title, final String msg) {
		
		// syncExec runs the dialog on the display thread and blocks the caller until the modal
		// dialog closes, so this can be called from a non-UI thread.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				MessageDialog.openError(
						PlatformUI.getWorkbench().getDisplay().getActiveShell(),
						title, msg);
			}
		});
	};

}
