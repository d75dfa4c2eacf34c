package com.fenvavio.dsfswv.views.exptrace.model;

import com.fenvavio.dsfswv.Activator;
import com.fenvavio.dsfswv.model.SwvDataModel;
import com.fenvavio.dsfswv.packets.SwvPacket;

/**
 * One 16-byte trace record: a time, unit and access type packed in one byte, a size, a value and a
 * 16-bit repeat count.
 */
public class SwvExpTraceDataItem extends SwvDataModel {
	
	/*
	 * Static types
	 */
	public static final byte TYPE_MASK 		 = (byte) 0xF0;
	public static final byte TYPE_DATA_WRITE = (byte) 0x30;
	public static final byte TYPE_DATA_READ  = (byte) 0x20;
	public static final byte TYPE_OFFSET     = (byte) 0x00;
	public static final byte TYPE_PC         = (byte) 0x10;
	public static final byte TYPE_UNKNOWN    = (byte) 0xFF;
	
	/*
	 * Instance members
	 */
	double time;
	byte unit;
	byte accessType;
	byte size;
	int value;
	int repeat;
	
	/*
	 * Column ordering
	 */
	public static final int TIME = 0;
	public static final int UNIT = 1;
	public static final int ACCESS_TYPE = 2;
	public static final int SIZE = 3;
	public static final int VALUE = 4;
	public static final int REPEAT = 5;
	public static final int EXPRESSION = 6;
	
	/*
	 * Numeric type and its display name
	 */
	private class TypeName {
		TypeName(byte type, String name) {
			this.type = type;
			this.name = name;
		}
		byte type;
		String name;
	}
	/**
	 * Index 0 must stay TYPE_UNKNOWN, since getAccessTypeName uses it as the fallback and searches
	 * only from index 1.
	 */
	TypeName[] typeNames = new TypeName[] {
		new TypeName(TYPE_UNKNOWN,   Messages.getString("SwvExpTraceDataItem.0")),//$NON-NLS-1$
		new TypeName(TYPE_PC,        Messages.getString("SwvExpTraceDataItem.1")),//$NON-NLS-1$
		new TypeName(TYPE_OFFSET,    Messages.getString("SwvExpTraceDataItem.2")),//$NON-NLS-1$
		new TypeName(TYPE_DATA_READ, Messages.getString("SwvExpTraceDataItem.3")),//$NON-NLS-1$
		new TypeName(TYPE_DATA_WRITE,Messages.getString("SwvExpTraceDataItem.4")),//$NON-NLS-1$		
	};
	
	/*
	 * Return true if the given column is sortable, false otherwise 
	 */
	public static boolean isSortable(int columnId) {
		boolean sortable = false;
		switch(columnId) {
		case TIME:
		case ACCESS_TYPE:
		case VALUE:
		case EXPRESSION:
			sortable = true;
			break;
		case UNIT:
		case SIZE:
		case REPEAT:
			sortable = false;
			break;
		}
		// Column ids not listed give false.
		return sortable;		
	}
	
	/*
	 * Compare two data items by the given column
	 */
	public int compareTo(SwvExpTraceDataItem other, int columnId) {
		// Compares other against this, so TIME and ACCESS_TYPE sort in descending order.
		// EXPRESSION orders by unit, and unsortable columns give 0.
		int result = 0;
		switch(columnId) {
		case TIME:
			result =  Double.compare(other.time, time);
			break;
		case ACCESS_TYPE:
			result = other.accessType - accessType;
			break;
		case VALUE:
			result = Integer.compare(other.value, value);
			break;
		case EXPRESSION:
			result = other.unit - unit;
			break;
		}
		return result;
	}
	
	/*
	 * Format the given column of this trace item
	 */
	@Override
	public String format(int columnId) {
		String s = null;
		// Columns without a case, including EXPRESSION, give null.
		switch(columnId) {
		case TIME:
			s = swvFormatter.formatNanos(time);
			break;
		case UNIT:
			s = Byte.toString(unit);
			break;
		case ACCESS_TYPE:
			s = getAccessTypeName(accessType);
			break;
		case SIZE:
			s = Byte.toString(size);
			break;
		case VALUE:
			s = "0x" + Integer.toHexString(value); //$NON-NLS-1$;
			break;
		case REPEAT:
			s = Long.toString(repeat);
			break;
		}
		return s;
	}

	/*
	 * Get the display name for this type
	 */
	private String getAccessTypeName(byte type) {
		String name = typeNames[0].name;
		System.out.println("getAccessTypeName: " + String.format("%x", type)); //$NON-NLS-1$
		for(int i = 1; i < typeNames.length; i++) {
			if (typeNames[i].type == type) {
				name = typeNames[i].name;
				break;
			}
		}
		return  name;
	}
	
	/*
	 * This item has no child objects to display
	 */
	@Override
	public Object[] getData() {
		return null;
	}
	
	/*
	 * Return the watchpoint unit number
	 */
	public int getWatchUnit() {
		return unit;
	}

	/*
	 * Fill in this item from the payload at the given offset
	 * @return - the offset just past this item
	 */
	public int parsePayload(byte[] payload, int offset, int payloadSize) throws Exception { 		
		time         = SwvPacket.bytes2double(payload, offset); offset += 8;
		byte mux     = payload[offset++];				
		// The low nibble is the unit and the high nibble the access type, e.g. 0x21 gives unit 1
		// and TYPE_DATA_READ.
		unit       = (byte)(mux & ~TYPE_MASK); accessType = (byte)(mux & TYPE_MASK);
		size         = payload[offset++];
		value        = SwvPacket.bytes2int(payload, offset); offset += 4;
		// Unsigned little-endian 16 bits, 0 to 65535, e.g. bytes 0x34 0x12 give 0x1234 = 4660.
		repeat       = (payload[offset++] & 0xff) | (payload[offset++] & 0xff) << 8;				
		if (SwvPacket.isTracing()) {
			Activator.getDefault().trace(toString());
		}
			
		// 8+1+1+4+2 = 16 bytes are consumed, which must match ITEM_SIZE in SwvExpTraceData.
		return offset;
	}
	
	public byte getAccessType() {
		return accessType;
	}
	
	/*
	 * Return the value for this item
	 */
	public int getValue() {
		return value;
	}

	@Override
	public int preFixup() {
		// nothing to do
		return 0;
	}

	@Override
	public int postFixup() {
		// nothing to do
		return 0;
	}

	/*
	 * Provide a descriptive data string
	 * for this data item
	 */
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append(format(TIME));
		b.append(',');
		b.append(format(UNIT));
		b.append(',');
		b.append(format(ACCESS_TYPE));
		b.append(',');
		b.append(format(SIZE));
		b.append(',');
		b.append(format(VALUE));
		b.append(',');
		b.append(format(REPEAT));
		return b.toString();		
	}
}
