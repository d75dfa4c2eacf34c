/*
 * Holds one group of per-interrupt statistic rows, plus group-wide timing values that its rows
 * read through package-private getters when they format cells. During both fixup passes it calls
 * each child row. In postFixup it first copies its own totalCount into every row. It ORs the rows'
 * results into one status.
 */
package com.fenvavio.dsfswv.views.interrupt.model;

import com.fenvavio.dsfswv.model.SwvDataModel;

public class SwvInterruptDataGroup extends SwvDataModel {
	
	public byte  lost;
    public short rows;
    public byte  depth;
    public byte  index;

    public  long totalCount = 0;            // total samples

    public double overheadTime;
    public double sleepTime;
    public double currentTime;
	
	@Override
	public int preFixup() {
		int status = 0;
		SwvDataModel[] datas = getChildren();
		for (int i = 0; i < datas.length; i++) {
			if (datas[i] instanceof SwvInterruptDataItem) {
				status |= ((SwvInterruptDataItem)datas[i]).preFixup();
			}
		}
		return status;
	}

	@Override
	public int postFixup() {
		int status = 0;
		SwvDataModel[] datas = getChildren();
		for (int i = 0; i < datas.length; i++) {
			if (datas[i] instanceof SwvInterruptDataItem) {
				SwvInterruptDataItem item = (SwvInterruptDataItem)datas[i];
				item.totalCount = totalCount;
				status |= item.postFixup();
			}
		}
		// bits 2 and 3 of lost map to status bits 0 and 1
		if ((lost & (1<<2)) != 0) status |= 1;
		if ((lost & (1<<3)) != 0) status |= 2;
		return status;
	}

	@Override
	public String format(int col) {
		return null;
	}

	@Override
	public Object[] getData() {
		return new Object[0];
	}

	double getCurrentTime() {
		return currentTime;
	}

	/**
	 * Searches the rows by name in order. When no row matches, a fresh row is appended to the
	 * children and returned, so every miss adds a row.
	 */
	public SwvInterruptDataItem getDataItem(String intName) {
		SwvDataModel[] datas = getChildren();
		for (int i = 0; i < datas.length; i++) {
			SwvInterruptDataItem item = (SwvInterruptDataItem)datas[i];
			if (item.intName.equals(intName)) {
				return item;
			}
		}
		SwvInterruptDataItem newitem = new SwvInterruptDataItem();
		addChild (newitem);
		return newitem;
	}

	double getOverheadTime() {
		return overheadTime;
	}

	double getSleepTime() {
		return sleepTime;
	}

}
