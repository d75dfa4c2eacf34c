/*
 * Holds one host string record as a table row, with type, color, register and index codes, a time
 * and a text. It renders each column as text and orders rows by text or time. TEXT through TIME
 * select the column for isSortable, compareTo and format.
 */
package com.fenvavio.dsfswv.views.hoststrings.model;

import com.fenvavio.dsfswv.model.SwvDataModel;

import java.util.Comparator;

public class SwvHostStringItem extends SwvDataModel {
	public static final byte COLOR_DEFAULT = 0;
	public static final byte COLOR_BLACK = 1;
	public static final byte COLOR_RED = 2;
	public static final byte COLOR_GREEN = 3;
	public static final byte COLOR_BLUE = 4;
	public static final byte COLOR_PURPLE = 5;
	public static final byte COLOR_BROWN = 6;
	public static final byte COLOR_GRAY = 7;
	/**
	 * Equals 8, the count of color codes 0 through 7.
	 */
	public static final int NUM_COLORS = COLOR_GRAY + 1;

	public static final byte SEV_DEFAULT = 0;
	public static final byte SEV_NOTE = 1;
	public static final byte SEV_WARNING = 2;
	public static final byte SEV_ERROR = 3;

	public static final byte SEV_MATCHED_SET_UNKNOWN = 4;
	public static final byte SEV_MATCHED_SET = 5;
	public static final byte SEV_MATCHED_SET_UNMATCHED = 6;
	public static final byte SEV_MATCHED_SET_2ND_UNMATCHED = 7;

	/**
	 * Equals 8, the count of severity codes 0 through 7, including the matched-set codes.
	 */
	public static final int NUM_SEVERITY = SEV_MATCHED_SET_2ND_UNMATCHED + 1;

	public byte type;
	public byte color;
	public byte reg;
	public byte index;
	public double time;
	public String text;

	public static final int TEXT = 0;
	public static final int TYPE = 1;
	public static final int COLOR = 2;
	public static final int REGISTER = 3;
	public static final int INDEX = 4;
	public static final int TIME = 5;

	/**
	 * Only TEXT and TIME report true; compareTo returns 0 for every other column, so sorting on
	 * them would change nothing.
	 */
	public static boolean isSortable(int column) {
		switch (column) {
		case TIME:
		case TEXT:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Arguments go in as (item, this), so the result is positive when item's value is larger:
	 * this.time 2.0 and item.time 5.0 give Double.compare(5.0, 2.0) = 1.
	 */
	public int compareTo(SwvHostStringItem item, int column) {
		switch (column) {
		case TEXT:
			// A null text sorts before any other text, and two null texts compare as equal.
			return Comparator.nullsFirst(Comparator.<String>naturalOrder()).compare(item.text, text);
		case TIME:
			return Double.compare(item.time, time);
		default:
			return 0;
		}
	}

	@Override
	public String format(int column) {
		StringBuilder sb = new StringBuilder();
		switch (column) {
		case TEXT:
			// A missing text is shown as the literal "<null>" rather than an empty cell.
			if (text == null)
				sb.append("<null>");
			else
				sb.append(text);
			break;
		case TYPE:
			formatByte(sb, type);
			break;
		case COLOR:
			formatByte(sb, color);
			break;
		case REGISTER:
			formatByte(sb, reg);
			break;
		case INDEX:
			formatByte(sb, index);
			break;
		case TIME:
			swvFormatter.formatNanos(sb, time);
			break;
		}
		// An unknown column matches no case and yields an empty string.
		return sb.toString();
	}

	@Override
	public void initialize() {
		super.initialize();
	}

	@Override
	public Object[] getData() {
		return null;
	}

	@Override
	public int postFixup() {
		return 0;
	}

	@Override
	public int preFixup() {
		return 0;
	}
}
