package com.fenvavio.dsfswv.views.exptrace.model;

import com.fenvavio.dsfswv.model.SwvDataModel;
import com.fenvavio.dsfswv.packets.SwvPacket;

/**
 * Header of one expression trace payload. Parsed items are kept as children and reused across
 * payloads.
 */
public class SwvExpTraceData extends SwvDataModel {

	/*
	 * The singleton instance
	 */
	static SwvExpTraceData instance = null;

	/*
	 * Number of payload bytes taken by one trace item
	 */
	private static final int ITEM_SIZE = 16;

	/*
	 * Header fields read from the payload
	 */
	public int elementsAvailable;
	public int logarithmSize;
	double timeOfFirst;
	double timeOfLast;
	int dwtMask;
	short numElements;
	int firstIndex;	
	int logarithmNumber;
	boolean ret_asked;

	/*
	 * Get the singleton instance of this class
	 */
	public static SwvExpTraceData getDefault() {
		if (instance == null) {			
			instance = new SwvExpTraceData();			
		}
		return instance;
	}
	
	private void add(StringBuilder builder, String name, int value) {
		builder.append(name);
		builder.append('=');
		builder.append(value);
		builder.append(',');
	}

	/*
	 * Format this object
	 */
	@Override
	public String format(int columnId) {
		// Only elementsAvailable is shown, whatever the column, and the text keeps a trailing
		// comma, e.g. "elementsAvailable=3,".
		StringBuilder b = new StringBuilder();		
		add(b, "elementsAvailable", elementsAvailable);//$NON-NLS-1$		
		return b.toString();
	}
	
	/*
	 * Provide the array of children 
	 * that represent this data object
	 */
	@Override
	public Object[] getData() {
		return getChildren();
	}
	
	/*
	 * Get or create an ExpTraceDataItem
	 * for the given index value
	 */
	public SwvExpTraceDataItem getDataItem(int index) {
		// Children are reused by index, so a later payload overwrites earlier items. Only one item
		// is added per call, so callers must ask for indices in rising order, as parsePayload
		// does.
		SwvExpTraceDataItem item = null;
		SwvDataModel[] children = getChildren();
		// do we have any children yet?
		if (children.length == 0) {
			// create one
			item = newDataItem();
			children = getChildren();
		}

		// are there enough items yet?
		if (index >= children.length) {
			// create more
			item = newDataItem();				
		} else {
			item = (SwvExpTraceDataItem) children[index];
		}
		return item;
	}
	
	/*
	 * Create a new data item and
	 * add it to our children
	 * @return - the new ExpTraceDataItem
	 */
	private SwvExpTraceDataItem newDataItem() {
		SwvExpTraceDataItem item = new SwvExpTraceDataItem();
		this.addChild(item);
		return item;
	}

	/*
	 * Fill in this object with the given payload contents
	 */
	public void parsePayload(byte[] payload, int offset, int payloadSize) throws Exception {
		// read in the fixed stuff
		elementsAvailable = SwvPacket.bytes2int(payload, offset); offset += 4;
		logarithmSize     = SwvPacket.bytes2int(payload, offset); offset += 4;
		timeOfFirst       = SwvPacket.bytes2double(payload, offset); offset += 8;
		timeOfLast        = SwvPacket.bytes2double(payload, offset); offset += 8;
		dwtMask           = SwvPacket.bytes2int(payload, offset); offset += 4;
		// skip 3 ints
		offset += 12;
		
		numElements       = SwvPacket.bytes2short(payload, offset); offset += 2;
		firstIndex        = SwvPacket.bytes2int(payload, offset); offset += 4;
		logarithmNumber   = SwvPacket.bytes2int(payload, offset); offset += 4;
		ret_asked         = payload[offset++] == 1 ? true : false;
		// skip 1 byte
		offset++;
		
		// the items must fit in the remaining payload
		if (elementsAvailable > 0 && elementsAvailable > (payload.length - offset) / ITEM_SIZE) {
			// Items start 52 bytes past the given offset. The check uses the whole array length:
			// with length 100 and offset 0, 48 bytes remain, room for 3 items of 16, so a count of
			// 4 throws before any item is touched.
			throw new Exception("Element count " + elementsAvailable + " exceeds payload length"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		// read the items
		for(int i = 0; i < elementsAvailable; i++) {
			// A negative count skips this loop. Children beyond elementsAvailable keep their old
			// contents and are still returned by getData.
			SwvExpTraceDataItem item = getDataItem(i);
			offset = item.parsePayload(payload, offset, payloadSize);
		}
	}

	@Override
	public int preFixup() {
		// nothing to do here
		return 0;
	}

	@Override
	public int postFixup() {
		// nothing to do here
		return 0;
	}

}
