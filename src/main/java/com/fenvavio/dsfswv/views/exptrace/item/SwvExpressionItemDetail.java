/*
 * Holds the settings of a SwvExpressionItem as plain strings so they can be saved and restored. A
 * detail is captured from a live item, written by save into an IMemento child tagged "Item", and
 * read back by loadDetail. load then rebuilds an item through the manager, reapplies the trace and
 * access names, and restarts tracing if it was on; errors are reported rather than thrown.
 */
package com.fenvavio.dsfswv.views.exptrace.item;

import com.fenvavio.dsfswv.Activator;
import com.fenvavio.utils.general.Reporter;

import org.eclipse.cdt.debug.mi.core.cdi.MI2CDIException;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.ui.IMemento;

public class SwvExpressionItemDetail {
	protected String expression;
	protected String formatString;
	protected String accessType;
	protected String traceType;
	protected boolean isTracing = false;

	public static final String TAG_ITEM = "Item";
	private static final String TAG_EXPRESSION = "Expression";
	private static final String TAG_FORMAT = "Format";
	private static final String TAG_ACCESS = "Access";
	private static final String TAG_TRACETYPE = "TraceType";
	private static final String TAG_TRACING = "Tracing";

	public SwvExpressionItemDetail(String expression, String format, String accessType, String traceType,
			boolean isTracing) {
		this.expression = expression;
		this.formatString = format;
		this.accessType = accessType;
		this.traceType = traceType;
		this.isTracing = isTracing;
	}

	/**
	 * Access and trace types are stored as display names, so on reload they map back through the
	 * name tables, and an unknown name becomes the first code.
	 */
	public SwvExpressionItemDetail(SwvExpressionItem ei) {
		this.expression = ei.getExpression();
		this.formatString = ei.getFormatString();
		this.accessType = ei.getAccessTypeString();
		this.traceType = ei.getTraceTypeString();
		this.isTracing = ei.isTracing();
	}

	public void save(IMemento mem) {
		IMemento exp = mem.createChild(TAG_ITEM);
		exp.putString(TAG_EXPRESSION, expression);
		exp.putString(TAG_FORMAT, formatString);
		exp.putString(TAG_ACCESS, accessType);
		exp.putString(TAG_TRACETYPE, traceType);
		exp.putBoolean(TAG_TRACING, isTracing);
	}

	/**
	 * Returns null if any of the five values is missing, and load treats null as a no-op, so
	 * partly saved entries are skipped.
	 */
	public static SwvExpressionItemDetail loadDetail(IMemento mem) {
		if (mem == null) {
			return null;
		}
		String expression = mem.getString(TAG_EXPRESSION);
		String format = mem.getString(TAG_FORMAT);
		String accessType = mem.getString(TAG_ACCESS);
		String traceType = mem.getString(TAG_TRACETYPE);
		Boolean isTracing = mem.getBoolean(TAG_TRACING);

		if ((expression == null) || (format == null) || accessType == null || traceType == null || isTracing == null) {
			return null;
		}

		return new SwvExpressionItemDetail(expression, format, accessType, traceType, isTracing);
	}

	public static void load(IMemento mem, SwvExpTraceManager manager, ColumnViewer viewer) {
		load(loadDetail(mem), manager, viewer);
	}

	/**
	 * Trace and access types are set before addTrace because addTrace() uses the stored fields. If
	 * addTrace fails, the item is kept without tracing. If creating the item fails with
	 * MI2CDIException, its detail message is shown; any other exception is reported as-is.
	 */
	public static void load(SwvExpressionItemDetail detail, SwvExpTraceManager manager, ColumnViewer viewer) {
		if (detail == null) {
			return;
		}
		try {
			SwvExpressionItem expItem =
					manager.createExpressionItem(viewer, detail.getExpression(), detail.getFormat());
			expItem.setTraceType(detail.getTraceType());
			expItem.setAccessType(detail.getAccessType());
			if (detail.isTracing()) {
				try {
					expItem.addTrace();
				} catch (Exception e) {
					Activator.getDefault().reportError(e.getMessage());
				}
			}
		} catch (Exception e1) {
			if (e1 instanceof MI2CDIException) {
				Reporter.reportError(SwvExpressionItemDetail.class.getSimpleName(), String.format(
					com.fenvavio.dsfswv.views.exptrace.Messages.getString("SwvExpTraceView.26"), detail.getExpression(), //$NON-NLS-1$
					((MI2CDIException) e1).getDetailMessage()));
			} else {
				Activator.getDefault().reportException(e1);
			}
		}
	}

	public String getExpression() {
		return expression;
	}

	public String getFormat() {
		return formatString;
	}

	public String getAccessType() {
		return accessType;
	}

	public String getTraceType() {
		return traceType;
	}

	public boolean isTracing() {
		return this.isTracing;
	}
}
