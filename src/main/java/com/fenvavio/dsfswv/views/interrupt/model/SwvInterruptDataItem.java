/*
 * Represents one interrupt's statistics row and turns it into cell text, sort order and a
 * sortability flag, all keyed by the same column indices. format writes counts and the name
 * directly and formats time fields through swvFormatter.formatNanos. For the current, overhead,
 * sleep and time-since-run columns it reads from the parent group, so those cells are empty unless
 * the row sits under an SwvInterruptDataGroup. compareTo handles exactly the columns isSortable
 * accepts and yields 0 for any other.
 */
package com.fenvavio.dsfswv.views.interrupt.model;

import com.fenvavio.dsfswv.model.SwvDataModel;

public class SwvInterruptDataItem extends SwvDataModel {
	
		/**
		 * Column indices shared by format, compareTo and isSortable; NONE asks format for all
		 * columns at once instead of a single cell.
		 */
		public static final int NONE = -1;
		public static final int NAME = 0;
		public static final int COUNT = 1;
		public static final int TIME_IN = 2;
    	public static final int MIN_TIME_IN = 3;
    	public static final int MAX_TIME_IN = 4;
    	public static final int MIN_TIME_BETWEEN = 5;
    	public static final int MAX_TIME_BETWEEN = 6;
    	public static final int TOTAL_TIME_BETWEEN = 7;
    	public static final int LAST_TIME_RUN = 8;
    	public static final int FIRST_TIME_RUN = 9;
    	public static final int CURRENT_TIME = 10;
    	public static final int OVERHEAD_TIME = 11;
    	public static final int SLEEP_TIME = 12;
    	public static final int TIME_SINCE_RUN = 13;
    	public static final int REST = 14;

	public  String intName;
	public  byte   intVector;
    
	public  double timeIn;
    public  double minTimeIn;
    public  double maxTimeIn;
    public  double minTimeBetween;
    public  double maxTimeBetween;
    public  double totalTimeBetween;
    public  int    intCount;
    public  long   totalCount = 0;       // total samples
    public  double lastTimeRun;
    public  double firstTimeRun;
    /**
     * format(REST) reads elements 0 and 1 of both arrays, so both must be non-null with at least
     * two entries before that column is formatted.
     */
    public  int[]  isPreempted;
    public  int[]  preempts;
    public  short  missedEntries;
    public  short  missedExits;

    
	@Override
	public String format(int col) {
		StringBuilder builder = new StringBuilder();

        switch (col) {
		case NAME:
			// The vector byte is masked to 0..255 before hex conversion, so a stored -1 prints as
			// ff rather than ffffffff; for example, name A with vector 15 gives A[0xf].
			builder.append(intName);
			builder.append("[0x");
			builder.append(Integer.toHexString(intVector&0xff));
			builder.append("]");
			break;
		case COUNT:
			builder.append(intCount);
			break;
        case TIME_IN:
        	swvFormatter.formatNanos(builder,timeIn);
        	break;
    	case MIN_TIME_IN:
        	swvFormatter.formatNanos(builder,minTimeIn);
        	break;
        case MAX_TIME_IN:
        	swvFormatter.formatNanos(builder,maxTimeIn);
        	break;
        case MIN_TIME_BETWEEN:
        	swvFormatter.formatNanos(builder,minTimeBetween);
        	break;
		case MAX_TIME_BETWEEN:
        	swvFormatter.formatNanos(builder,maxTimeBetween);
        	break;
		case TOTAL_TIME_BETWEEN:
        	swvFormatter.formatNanos(builder,totalTimeBetween);
        	break;
		case LAST_TIME_RUN:
        	swvFormatter.formatNanos(builder,lastTimeRun);
        	break;
		case FIRST_TIME_RUN:
        	swvFormatter.formatNanos(builder,firstTimeRun);
        	break;
    	case CURRENT_TIME:
	    	// This is a group-wide value: if the parent is not a group, the builder stays empty
	    	// and an empty string is returned.
	    	SwvDataModel parent = getParent();
	    	if (parent instanceof SwvInterruptDataGroup) {
		    	SwvInterruptDataGroup group = (SwvInterruptDataGroup)parent;
	    		double value = group.getCurrentTime();
	    		swvFormatter.formatNanos(builder, value);
	    	}
    		break;
        case OVERHEAD_TIME:
	    	parent = getParent();
	    	if (parent instanceof SwvInterruptDataGroup) {
		    	SwvInterruptDataGroup group = (SwvInterruptDataGroup)parent;
	    		double value = group.getOverheadTime();
	    		swvFormatter.formatNanos(builder, value);
	    	}
        	break;
        case SLEEP_TIME:
	    	parent = getParent();
	    	if (parent instanceof SwvInterruptDataGroup) {
		    	SwvInterruptDataGroup group = (SwvInterruptDataGroup)parent;
	    		double value = group.getSleepTime();
	    		swvFormatter.formatNanos(builder, value);
	    	}
 			break;
        case TIME_SINCE_RUN:
	    	parent = getParent();
	    	if (parent instanceof SwvInterruptDataGroup) {
		    	SwvInterruptDataGroup group = (SwvInterruptDataGroup)parent;
	    		// Clamped at zero, so a last run recorded after the group's current time gives 0
	    		// instead of a negative span; current 100 with last run 120 gives 0, while current
	    		// 150 with last run 120 gives 30.
	    		double value = Math.max(0.0, group.getCurrentTime() - lastTimeRun);
	    		swvFormatter.formatNanos(builder, value);
	    	}
	    	break;
        case REST:
        	builder.append("isPreempted[2]=");
        	builder.append(isPreempted[0]);
        	builder.append(",");
        	builder.append(isPreempted[1]);
        	builder.append(",preempts[2]=");
        	builder.append(preempts[0]);
        	builder.append(",");
        	builder.append(preempts[1]);
        	builder.append("missedEntries,Exits");
        	builder.append(missedEntries);
        	builder.append(",");
        	builder.append(missedExits);
        	break;
        case NONE:
        	// Builds every sortable column plus REST by calling format recursively, so the REST
        	// array rule above applies here too.
        	builder.append ("name=");	
        	builder.append( format(NAME));
        	builder.append ("count=");	
        	builder.append( format(COUNT));
        	builder.append ("timein=");
        	builder.append( format(TIME_IN));
        	builder.append ("mintimein=");
        	builder.append( format(MIN_TIME_IN));
        	builder.append ("maxtimein=");
        	builder.append( format(MAX_TIME_IN));
        	builder.append ("mintimebetween=");
        	builder.append( format(MIN_TIME_BETWEEN));
        	builder.append ("maxtimebetween=");
        	builder.append( format(MAX_TIME_BETWEEN));
        	builder.append ("totaltimebetween=");
        	builder.append( format(TOTAL_TIME_BETWEEN));
        	builder.append ("lasttimerun=");
        	builder.append( format(LAST_TIME_RUN));
        	builder.append ("firsttimerun=");
        	builder.append( format(FIRST_TIME_RUN));
        	builder.append ("timesincerun");
        	builder.append( format(TIME_SINCE_RUN));
        	builder.append( format(REST));
		break;
		default :
			// Any index not listed, such as 15, yields ??.
			builder.append("??");
			break;
        }
		return builder.toString();
	}

	@Override
	public Object[] getData() {
		return new Object[0];
	}

	@Override
	public int postFixup() {
		return 0;
	}

	@Override
	public int preFixup() {
		return 0;
	}

	/**
	 * Returns a positive value when the target's field is larger, so sorting with it puts larger
	 * values first; intCount 5 against a target's 8 gives 3, placing this row after the target. A
	 * null target name leaves the result at 0.
	 */
	public int compareTo(SwvInterruptDataItem target, int col) {

        int result = 0;

        switch (col) {
        case NAME:
    		if (target.intName != null) {
    			result = target.intName.compareTo(intName);
        	}
        	break;
        case COUNT:
        	result = target.intCount - intCount;
        	break;
        case TIME_IN:
        	result = Double.compare(target.timeIn, timeIn);
        	break;
    	case MIN_TIME_IN:
        	result = Double.compare(target.minTimeIn, minTimeIn);
    	break;
        case MAX_TIME_IN:
        	result = Double.compare(target.maxTimeIn, maxTimeIn);
    	break;
        case MIN_TIME_BETWEEN:
        	result = Double.compare(target.minTimeBetween, minTimeBetween);
    	break;
		case MAX_TIME_BETWEEN:
        	result = Double.compare(target.maxTimeBetween, maxTimeBetween);
    	break;
		case TOTAL_TIME_BETWEEN:
        	result = Double.compare(target.totalTimeBetween, totalTimeBetween);
    	break;
		case LAST_TIME_RUN:
        	result = Double.compare(target.lastTimeRun, lastTimeRun);
    	break;
		case FIRST_TIME_RUN:
        	result = Double.compare(target.firstTimeRun, firstTimeRun);
    	break;
        case TIME_SINCE_RUN:
        	// The operands are reversed here, so a later lastTimeRun sorts after an earlier one.
        	// Since time since run is current time minus lastTimeRun, this again puts the largest
        	// elapsed time first.
        	result = Double.compare(lastTimeRun, target.lastTimeRun);
        	break;
        }
        return result;
    }

	/**
	 * Returns true exactly for the columns compareTo handles; NONE, CURRENT_TIME, OVERHEAD_TIME,
	 * SLEEP_TIME, REST and unknown indices return false.
	 */
	public static boolean isSortable(int col) {
		boolean rc = false;
        switch (col) {
		case NAME:
        case COUNT:
        case TIME_IN:
    	case MIN_TIME_IN:
        case MAX_TIME_IN:
        case MIN_TIME_BETWEEN:
		case MAX_TIME_BETWEEN:
			rc = true;
			break;
		case TOTAL_TIME_BETWEEN:
			rc = true;
    	break;
		case LAST_TIME_RUN:
			rc = true;
    	break;
		case FIRST_TIME_RUN:
			rc = true;
    	break;
    	case TIME_SINCE_RUN:
			rc = true;
    	break;

		}
		return rc;
	}
}
