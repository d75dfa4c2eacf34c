/*
 * Represents one watched target-memory location shown in a table viewer. The constructor turns the
 * expression text into an address and byte size, either from a numeric "size@address" or plain
 * address, or by resolving a name through GDB and then an SWV symbol lookup. It also picks a
 * default hex format from the size. Values are read and written by posting SwvReadMemory and
 * SwvWriteMemory packets through the target's SwvManager, and every getFormattedValue call reads
 * the target afresh. Tracing probes watch units 0 to 3 for a free one, then posts a configure
 * packet with the stored trace and access codes; removeTrace frees that unit again. Static
 * parallel tables map display names to watchpoint byte codes.
 */
package com.fenvavio.dsfswv.views.exptrace.item;

import com.fenvavio.debugcommon.swv.SwvException;
import com.fenvavio.debugmgr.mihelpers.IMIExpression;
import com.fenvavio.dsfswv.Activator;
import com.fenvavio.dsfswv.controller.AbstractSwvTarget;
import com.fenvavio.dsfswv.controller.SwvManager;
import com.fenvavio.dsfswv.mihelpers.MIExpressionFactory;
import com.fenvavio.dsfswv.packets.SwvConfigureWatchpointForTrace;
import com.fenvavio.dsfswv.packets.SwvFindSymbolsByName;
import com.fenvavio.dsfswv.packets.SwvPacket;
import com.fenvavio.dsfswv.packets.SwvReadMemory;
import com.fenvavio.dsfswv.packets.SwvWriteMemory;
import com.fenvavio.dsfswv.packets.replies.SwvSymbolInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.debug.mi.core.MIException;
import org.eclipse.cdt.debug.mi.core.cdi.MI2CDIException;
import org.eclipse.jface.viewers.ColumnViewer;

public class SwvExpressionItem
{
	/**
	 * The name at index i pairs with the code at the same index of accessTypes, so mapNameToType
	 * and mapTypeToName need both arrays in the same order and of the same length.
	 */
	private static final String[] accessTypeNames = { Messages.getString("SwvExpTraceItem.0"),
			Messages.getString("SwvExpTraceItem.1"), Messages.getString("SwvExpTraceItem.2") };
	private static final byte[] accessTypes = { SwvConfigureWatchpointForTrace.TraceWrites,
			SwvConfigureWatchpointForTrace.TraceReads, SwvConfigureWatchpointForTrace.TraceBoth, };
	/**
	 * Group 7 is the conversion character of the last '%' spec, because the leading (.*) is
	 * greedy. For "0x%08x" it is "x". Text after the conversion is allowed, so "%c!" counts as
	 * char and "%.2f V" as float.
	 */
	private static final Pattern formatPattern = Pattern.compile("(.*)\\%(\\d+\\$)?([-#+ 0,\\(])?(\\d+)?(\\.(\\d+))?(\\w)");
	private static final int formatPatternTypeGroup = 7;
	/**
	 * findFreeTraceUnit probes units 0 through MAX_UNITS - 1 in that order.
	 */
	public static final int MAX_UNITS = 4;
	/**
	 * getWatchUnit returns this whenever no trace is active, because watchUnit keeps its last
	 * value after removeTrace.
	 */
	public static final int NO_WATCH_UNIT = -1;
	protected static final String SPACE = " ";
	/**
	 * The five names pair by index with the five codes in traceTypes, in the same way as the
	 * access tables.
	 */
	private static final String[] traceTypeNames = { Messages.getString("SwvExpTraceItem.3"),
			Messages.getString("SwvExpTraceItem.4"), Messages.getString("SwvExpTraceItem.5"),
			Messages.getString("SwvExpTraceItem.6"), Messages.getString("SwvExpTraceItem.7") };
	private static final byte[] traceTypes = { SwvConfigureWatchpointForTrace.TraceTypeValue,
			SwvConfigureWatchpointForTrace.TraceTypePC, SwvConfigureWatchpointForTrace.TraceTypePC_Value,
			SwvConfigureWatchpointForTrace.TraceTypeAddress, SwvConfigureWatchpointForTrace.TraceTypeAddress_Value };

	/**
	 * These are the two results of getExpressionType, which the constructor switches on.
	 */
	protected static final int TYPE_NUMERIC = 1;
	protected static final int TYPE_VARIABLE = 2;


	public static String[] getAccessTypeNames()
	{
		return accessTypeNames;
	}

	public static String[] getTraceTypeNames()
	{
		return traceTypeNames;
	}

	public static boolean isCharFormat(String s) {
		return isFormat(s, "[cC]");
	}

	public static boolean isFloatFormat(String s) {
		return isFormat(s, "[eEfgGaA]");
	}

	/**
	 * The match uses find(), so text without a '%' spec gives false. Otherwise the conversion
	 * character must fully match the class: "%.2f V" yields "f", which isFloatFormat accepts,
	 * while "0x%08x" yields "x", which neither char nor float accepts and which is therefore
	 * treated as an integer format.
	 */
	private static boolean isFormat(String s, String fmtType) {
		boolean isFormat = false;
		try {
			Matcher m = formatPattern.matcher(s);
			if (m.find()) {
				isFormat = m.group(formatPatternTypeGroup).matches(fmtType);
			}
		} catch (Exception e) {
			isFormat = false;
		}
		return isFormat;
	}

	public static byte mapAccessTypeNames(String accessType) {
		return mapNameToType(accessTypeNames, accessTypes, accessType);
	}

	/**
	 * The search is linear over names. An unknown or null name returns types[0], so a value
	 * persisted under a name that no longer exists quietly becomes the first code.
	 */
	private static byte mapNameToType(String[] names, byte types[], String name) {
		for (int index = 0; index < names.length; index++) {
			if (names[index].equals(name)) {
				return types[index];
			}
		}
		// default case
		return types[0];
	}

	public static byte mapTraceTypeNames(String traceType) {
		return mapNameToType(traceTypeNames, traceTypes, traceType);
	}

    /**
     * An unknown code returns names[0], so getAccessTypeString and getTraceTypeString always
     * return some name.
     */
    private static String mapTypeToName(String[] names, byte types[], byte type) {
        for (int index = 0; index < names.length; index++) {
            if (types[index] == type) {
                return names[index];
            }
        }
        // default case
        return names[0];
    }

	/**
	 * The format is tried with the same kind of argument that readValueFromTarget would pass for
	 * it, and any exception counts as invalid. For example, "%x %x" fails with a missing argument,
	 * "%d" passes with Integer.MIN_VALUE, and "%f" is tried with a float.
	 */
	public static boolean validateFormatString(String s) {
		boolean valid = false;

		try {
			if (isFloatFormat(s)) {
				String.format(s, Float.MIN_VALUE);
			} else if (isCharFormat(s)) {
				String.format(s, (char)0);
			} else {
				String.format(s, Integer.MIN_VALUE);
			}
			valid = true;
		} catch (Exception e) {
			valid = false;
		}
		return valid;
	}

	/**
	 * The defaults equal the first entries of the code tables, which are also the fallback codes.
	 */
	private byte accessType = SwvConfigureWatchpointForTrace.TraceWrites;
	protected int address;
	protected String expression;
	protected IMIExpression miExpression;
	protected String formatString;
	/**
	 * The initial single space means the first real read is reported as a change by
	 * setFormattedValue.
	 */
	private String formattedValue = SPACE;
	private boolean isTracing = false;
	private byte traceType = SwvConfigureWatchpointForTrace.TraceTypeValue;
	private boolean valueChanged = false;
	protected ColumnViewer viewer;
	/**
	 * This is meaningful only while isTracing is true; callers should read it through
	 * getWatchUnit.
	 */
	private int watchUnit;
	protected SwvManager fSwvManager;
	protected AbstractSwvTarget fTarget;

	/**
	 * The length of memory contained in the expression. This is the datatype size for vars and the
	 * len portion of addr@len expressions. If only a raw address is provided, then it default to the
	 * system word size of 4.
	 */
	protected int sizeof;

	public SwvExpressionItem(ColumnViewer viewer, AbstractSwvTarget fTarget, String expression, String format)
			throws Exception {
		// The fields are set before the switch because the decoders called by getInfoFromVar use
		// miExpression, fTarget and fSwvManager.
		this.viewer = viewer;
		this.expression = expression;
		this.miExpression = MIExpressionFactory.getMIExpression(fTarget);
		this.fSwvManager = fTarget.getSwvManager();
		this.fTarget = fTarget;

		switch (getExpressionType(expression)) {
		case TYPE_NUMERIC:
			// "4@0x20000000" gives sizeof 4 and address 0x20000000. The size on this path is taken
			// as written, and the 1/2/4 check in getInfoFromVar is not applied.
			String[] vals = expression.split("@");
			if (vals.length == 2) {
				this.address = Integer.decode(vals[1]);
				this.sizeof = Integer.decode(vals[0]);
			} else {
				this.address = Integer.decode(expression);
				this.sizeof = 4;
			}
			break;
		case TYPE_VARIABLE:
			getInfoFromVar(expression);
			break;
		default:
			throw new Exception(Messages.getString("SwvExpTraceItem.9").concat(expression));
		}
		if (format == null || format.trim().length() == 0) {
			// The "%%" pair produces a literal '%', and the width is two hex digits per byte:
			// sizeof 4 gives "0x%08x" and sizeof 2 gives "0x%04x".
			this.formatString = String.format("0x%%0%dx", sizeof * 2);
		} else {
			this.formatString = format;
		}
	}

	public void addTrace() throws Exception {
		addTrace(traceType, accessType);
	}

	/**
	 * The unit, access and trace fields are stored before the post, but isTracing becomes true
	 * only if the post does not throw. If every unit is in use, an exception is thrown and nothing
	 * is changed.
	 */
	public void addTrace(byte traceType, byte accessType) throws Exception {
		int watchUnit = findFreeTraceUnit();
		if (watchUnit < 0) {
			throw new Exception(Messages.getString("SwvExpressionItem.4"));
		}
		this.watchUnit = watchUnit;
		this.accessType = accessType;
		this.traceType = traceType;
		SwvConfigureWatchpointForTrace watch = new SwvConfigureWatchpointForTrace(
			(byte) 1,
			watchUnit /* index */,
			getSizeofType() /* size */,
			traceType,
			accessType,
			address,
			0 /* reserved */);
		watch.post(fSwvManager);
		isTracing = true;
	}

	/**
	 * This is the first decoder in getInfoFromVar; a plain numeric string is always treated as a
	 * 4-byte word.
	 */
	private boolean decodeAsAddress(String var) {
		boolean result = false;
		try {
			address = Integer.decode(var);
			sizeof = 4;
			result = true;
		} catch (NumberFormatException e) {
			result = false;
		}
		return result;
	}

	/**
	 * Asks GDB only while the target is suspended. A reply that does not decode returns false, so
	 * the SWV symbol lookup is tried next. A null reply makes Integer.decode throw, which the
	 * outer catch turns into false.
	 */
	private boolean decodeUsingGDB(String var) {
		boolean result = false;
		if (!fTarget.isTargetSuspended()) {
			return result;
		}
		try {
			// A failure on the address returns before the size is asked for. The address may
			// already be overwritten at that point, but a later SWV success replaces both values.
			String addressStr = parseNumberFromInfo(miExpression.getAddressOfExpression(var));
			try {
				this.address = Integer.decode(addressStr);
			} catch (NumberFormatException e) {
				return false;
			}
			String sizeofStr = parseNumberFromInfo(miExpression.getSizeOfExpression(var));
			try {
				this.sizeof = Integer.decode(sizeofStr);
			} catch (NumberFormatException e) {
				return false;
			}
			result = true;
		} catch (Exception e1) {
			result = false;
		}
		return result;
	}

	private boolean decodeUsingSWV(String var) {
		boolean result = false;
		try {
			// A reply whose symbol type is 0 is treated as not found, exactly as a null reply is.
			SwvFindSymbolsByName symname = new SwvFindSymbolsByName((byte) 0, (short) 0, var);
			symname.post(fSwvManager);
			SwvSymbolInfo si = symname.getSymbolInfo();
			if ((si != null) && (si.type != 0)) {
				this.address = si.address;
				this.sizeof = si.size;
				result = true;
			}
		} catch (Exception e1) {
			result = false;
		}
		return result;
	}

	public void dispose() {
	}

	/**
	 * Each probe posts a query packet to the target, so this can cost up to MAX_UNITS round trips.
	 * It returns -1 when all four units report in use.
	 */
	private int findFreeTraceUnit() {
		for (int unit = 0; unit < MAX_UNITS; unit++) {
			if (! isTraceUnitUsed(unit)) {
				return unit;
			}
		}
		return -1;
	}

	public String getAccessTypeString()
	{
		return mapTypeToName(accessTypeNames, accessTypes, accessType);
	}

	public int getAddress() {
		return address;
	}

	public String getExpression() {
		return expression;
	}

	/**
	 * Only the syntax is checked, and only the part after '@' must decode: "4@0x100" is numeric,
	 * while "counter" and "3@foo" are variables. Integer.decode rejects anything above 0x7FFFFFFF,
	 * so such addresses are classed as variables.
	 */
	protected int getExpressionType(String var)
	{
		try {
			final String[] vals = var.split("@");
			if (vals.length == 2) {
				Integer.decode(vals[1]);
			} else {
				Integer.decode(var);
			}
			return TYPE_NUMERIC;
		} catch (NumberFormatException e) {
			return TYPE_VARIABLE;
		}
	}

	public String getFormatString() {
		return formatString;
	}

	/**
	 * Every call posts a memory read, so each viewer refresh queries the target and also updates
	 * the hasChanged flag.
	 */
	public String getFormattedValue() {
		readValueFromTarget();
		return formattedValue;
	}

	private void getInfoFromVar(String var) throws Exception {
		try {
			// The decoders are tried in order with short-circuit evaluation, and the first success
			// fixes address and sizeof. Only sizes 1, 2 and 4 are accepted, because getSizeofType
			// has codes only for those.
			if (decodeAsAddress(var) || decodeUsingGDB(var) || decodeUsingSWV(var)) {
				if ((sizeof != 1) && (sizeof != 2) && (sizeof != 4)) {
					throw new MIException(String.format(Messages.getString("SwvExpressionItem.0"), var),
							String.format(Messages.getString("SwvExpressionItem.3"), sizeof));
				}
				return;
			} else {
				throw new MIException(String.format(Messages.getString("SwvExpressionItem.0"), var),
						String.format(Messages.getString("SwvExpressionItem.1"), var));
			}
		} catch (final MIException e) {
			// Failures are wrapped as MI2CDIException, which SwvExpressionItemDetail.load
			// recognises in order to show the detail message.
			throw new MI2CDIException(e);
		}
	}

	public int getSizeofExpression() {
		return this.sizeof;
	}

	protected byte getSizeofType() {
		switch (this.sizeof) {
		case 1:
			return SwvConfigureWatchpointForTrace.TypeByteAddress;
		case 2:
			return SwvConfigureWatchpointForTrace.TypeHalfwordAddress;
		case 4:
			return SwvConfigureWatchpointForTrace.TypeWordAddress;
		}
		// Returning 0 covers sizes that have no watchpoint code, which is possible only on the
		// numeric constructor path.
		return 0;
	}

	public String getTraceTypeString()
	{
		return mapTypeToName(traceTypeNames, traceTypes, traceType);
	}

	public int getWatchUnit() {
		if (isTracing) {
			return watchUnit;
		} else {
			return NO_WATCH_UNIT;
		}
	}

	public boolean hasChanged() {
		return valueChanged;
	}

	/**
	 * The result starts as true, so a unit whose query throws SwvException counts as used and is
	 * never picked.
	 */
	private boolean isTraceUnitUsed(int watchUnit) {
		boolean result = true;
		try {
			SwvConfigureWatchpointForTrace watch =
					new SwvConfigureWatchpointForTrace((byte) 2, watchUnit);
			watch.post(fSwvManager);
			result = watch.state != SwvConfigureWatchpointForTrace.StateFree;
		} catch (SwvException e) {
		}
		return result;
	}

	public boolean isTracing() {
		return isTracing;
	}

	/**
	 * Only the first space-separated token is kept, so "0x20000010 <counter>" yields "0x20000010".
	 * A null input returns null, which makes the caller's Integer.decode throw.
	 */
	private String parseNumberFromInfo(String info) {
		String result = null;

		if (info != null) {
			String[] tok = info.split(SPACE);
			result = tok[0];
		}
		return result;
	}

	/**
	 * Reads one element of sizeof bytes, and status 0 means success. On a non-zero status with a
	 * message, the error is reported and formattedValue keeps its old text; without a message,
	 * "!read N" is shown instead. An SwvException is only traced, and sizes other than 1, 2 and 4
	 * leave the value untouched.
	 */
	private void readValueFromTarget() {
        SwvReadMemory rm = new SwvReadMemory(getAddress(), (byte) getSizeofExpression(), (short) 1);
        try {
            rm.post(fSwvManager);

            if (rm.getStatus() == 0) {
                byte value[] = rm.getBytes();
                byte byteVal;
                int intVal;
                short shortVal;

                switch (getSizeofExpression()) {
                case 1:
                    byteVal = value[0];
                    if (isCharFormat(formatString)) {
                        // The byte is masked so that 0xFF becomes char 255 instead of a negative
                        // number. Integer formats get the signed byte: for 0xFF, "%d" shows -1 and
                        // "%x" shows ff.
                        setFormattedValue(String.format(getFormatString(), (char)(byteVal & 0xFF)));
                    } else if (isFloatFormat(formatString)) {
                        setFormattedValue("invalid format for data");
                    } else {
                        setFormattedValue(String.format(getFormatString(), byteVal));
                    }
                    break;
                case 2:
                    shortVal = SwvPacket.bytes2short(value, 0);
                    if (isCharFormat(formatString)) {
                        setFormattedValue(String.format(getFormatString(), (char)(shortVal & 0xFFFF)));
                    } else if (isFloatFormat(formatString)) {
                        setFormattedValue("invalid format for data");
                    } else {
                        setFormattedValue(String.format(getFormatString(), shortVal));
                    }
                    break;
                case 4:
                    intVal = SwvPacket.bytes2int(value, 0);
                    String fmt = getFormatString();
                    if (isFloatFormat(fmt)) {
                        // The raw word is reinterpreted as IEEE bits, so 0x3F800000 displays as
                        // 1.0. A float format is rejected for sizes 1 and 2, and a char format for
                        // size 4.
                        setFormattedValue(String.format(fmt, Float.intBitsToFloat(intVal)));
                    } else if (isCharFormat(fmt)) {
                        setFormattedValue("invalid format for data");
                    } else {
                        setFormattedValue(String.format(fmt, intVal));
                    }
                    break;
                default: // ignore error here.
                    break;
                }
            } else {
                if (rm.getMessage().length() > 0) {
                	Activator.getDefault().reportError(rm.getMessage());
                } else {
                    setFormattedValue("!read ".concat(String.valueOf(rm.getStatus())));
                }
            }
        } catch (SwvException e) {
            Activator.getDefault().trace(e);
        }
	}

	/**
	 * isTracing is cleared even when the post fails, so the item no longer claims the unit.
	 */
	public void removeTrace() {
		if (isTracing) {
			try {
				SwvConfigureWatchpointForTrace watch =
						new SwvConfigureWatchpointForTrace((byte) 0, getWatchUnit());
				watch.post(fSwvManager);
			} catch (SwvException e) {
				Activator.getDefault().trace(e);
			}
			isTracing = false;
		}
	}

	/**
	 * An unknown code falls back to the first access type rather than keeping the current one.
	 */
	public void setAccessType(byte accessType) {
		for (int i = 0; i < accessTypes.length; i++) {
			if (accessTypes[i] == accessType) {
				this.accessType = accessTypes[i];
				return;
			}
		}
		this.accessType = accessTypes[0];
	}

	public void setAccessType(String name)
	{
		accessType = mapAccessTypeNames(name);
	}

	/**
	 * An invalid format is ignored without any notice, and the previous format stays.
	 */
	public void setFormatString(String fmt) {
		if (validateFormatString(fmt)) {
			this.formatString = fmt;
		}
	}

	/**
	 * A null value is stored but leaves valueChanged as it was.
	 */
	public void setFormattedValue(String val) {
		if (val != null) {
			valueChanged = !val.equals(formattedValue);
		}
		formattedValue = val;
	}

	public void setTraceType(byte traceType) {
		for (int i = 0; i < traceTypes.length; i++) {
			if (traceTypes[i] == traceType) {
				this.traceType = traceTypes[i];
				return;
			}
		}
		this.traceType = traceTypes[0];
	}

	public void setTraceType(String name)
	{
		traceType = mapTraceTypeNames(name);
	}

    /**
     * The text is parsed according to the expression size, and any parse failure returns without
     * writing anything. After the write, the value is read back, so the displayed text reflects
     * the target even when the write was refused.
     */
    public void setValueInTarget(String text) {
        if (text != null && !text.isEmpty()) {
            byte data[] = new byte[getSizeofExpression()];
            int intVal;
            short shortVal;

            switch (getSizeofExpression()) {
            case 1:
                // With a char format, a single character writes its code: "5" writes 0x35, not 5.
                if (text.length() == 1 && isCharFormat(getFormatString())) {
                    data[0] = (byte) (text.charAt(0) & 0xFF);
                } else {
                    try {
                        // Only the low byte is kept: "200" writes 0xC8, "-1" writes 0xFF, and
                        // "0x1FF" writes 0xFF.
                        shortVal = Short.decode(text).shortValue();
                        data[0] = (byte) (shortVal & 0xFF);
                    } catch (NumberFormatException e) {
                        return;
                    }
                }
                break;
            case 2:
                if (text.length() == 1 && isCharFormat(getFormatString())) {
                    shortVal = (short) text.charAt(0);
                } else {
                    try {
                        intVal = Integer.decode(text);
                        shortVal = (short) (intVal & 0xFFFF);
                    } catch (NumberFormatException e) {
                        return;
                    }
                }
                SwvPacket.short2bytes(shortVal, data, 0);
                break;
            case 4:
                if (isFloatFormat(getFormatString())) {
                    try {
                        intVal = Float.floatToIntBits(Float.parseFloat(text));
                    } catch (NumberFormatException e) {
                        return;
                    }
                } else {
                    try {
                        // Long.decode lets unsigned words such as "0xFFFFFFFF" be entered, and
                        // they are stored as the int -1. On the float path, "1.5" writes the bits
                        // 0x3FC00000.
                        long longVal = Long.decode(text);
                        intVal = (int) (longVal & 0xffffffffL);
                    } catch (NumberFormatException e) {
                        return;
                    }
                }
                SwvPacket.int2bytes(intVal, data, 0);
                break;
            default: // no other size can be encoded, so nothing is written
                return;
            }

            // send update to target
            SwvWriteMemory wm = new SwvWriteMemory(getAddress(), (byte) getSizeofExpression(), (short) 1, data);
            try {
                wm.post(fSwvManager);
                if (wm.getStatus() != 0) {
                	Activator.getDefault().reportError(wm.getMessage());
                }
            } catch (SwvException e) {
                Activator.getDefault().trace(e);
            }

            // update our state
            readValueFromTarget();
        }
    }

	@Override
	public String toString() {
		// Calls getFormattedValue, so each call reads the target.
		return String.format("%s=%s;", getExpression(), getFormattedValue());
	}

	public void update() {
		// Passing null as the properties asks the viewer to refresh the whole row for this
		// element.
		viewer.update(this, null);
	}
}
