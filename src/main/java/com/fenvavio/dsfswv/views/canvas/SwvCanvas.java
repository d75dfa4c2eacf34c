/*
 * Draws interrupt or OS event trace data as a step graph in an abstract workbench view. A sash
 * splits the view into a label pane of interrupt names on the left and, on the right, a tick bar
 * above a scrolling graph canvas. traceConfigure and changeNotify set tracing up on the target
 * through posted packets. Each later modelUpdated call asks the target for the element count and
 * the shown interrupts, rebuilds the row map in stub and calls updateSize. updateSize and
 * computeSizes turn the trace extent into scroll bar columns; updateView then chooses the visible
 * elements and the interrupt stack at the left edge, fetching buffered elements through
 * bufferManage and getData. The paint listeners read the shared stub, trcinf, view and wdata
 * fields, in time, event or logarithmic layout.
 */
package com.fenvavio.dsfswv.views.canvas;

import com.fenvavio.debugcommon.swv.SwvException;
import com.fenvavio.dsfswv.Activator;
import com.fenvavio.dsfswv.model.SwvDataModel;
import com.fenvavio.dsfswv.packets.SwvConfigureIntSample;
import com.fenvavio.dsfswv.packets.SwvConfigureIntStatistics;
import com.fenvavio.dsfswv.packets.SwvConfigureIntTraceAndOSEvent;
import com.fenvavio.dsfswv.packets.SwvPacket;
import com.fenvavio.dsfswv.packets.SwvRequestIntTraceLogAndOSEvent;
import com.fenvavio.dsfswv.views.canvas.model.SwvInterruptTraceAndOSEventHeader;
import com.fenvavio.dsfswv.views.canvas.model.SwvInterruptTraceAndOSEventItem;
import com.fenvavio.dsfswv.views.dialog.SwvBaseConfigureDialog;
import com.fenvavio.dsfswv.views.helpers.AbstractSwvViewPart;
import com.fenvavio.dsfswv.views.helpers.SwvProperties;
import com.fenvavio.dsfswv.views.interrupt.SwvInterruptViewer;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public abstract class SwvCanvas extends AbstractSwvViewPart {
	/**
	 * Layouts: V_TIME places elements by timestamp; V_EVENT and V_LOGAR place them at the
	 * ev_log_dist and ev_log_delta positions that processTraceHeader computes, each position
	 * ev_log_width columns wide.
	 */
	enum VIEW_TYPE {
		V_EVENT, V_LOGAR, V_TIME
	}

	/**
	 * Constructor argument: INT_TYPE selects the interrupt request and configure codes, and any
	 * other value selects the RTOS codes; traceConfigure also reads the preference flag "osFlag"
	 * instead of "itFlag" for OS_APP_TYPE.
	 */
	public static final int OS_APP_TYPE = 1;
	public static final int INT_TYPE = 0;
	/**
	 * Zero means the mouse is over no arrow or label in ELF_INFO, and no row filter when passed to
	 * nextPrev.
	 */
	static final int NO_INTOVER = 0;
	/**
	 * Row geometry: a graph line sits at remap*ROW_H + BASE_Y - origin_y and its text at
	 * remap*ROW_H + BASE_Y_TEXT - origin_y; with row 3 and no scroll that is y 45 for the line and
	 * y 40 for the text. ROW_H is also the height of the tick bar and the info area.
	 */
	private static final int BASE_Y = -15;
	private static final int BASE_Y_TEXT = -20;
	private static final int ROW_H = 20;
	// interrupt names read from the target
	class ELF_INFO {
		/**
		 * Number of valid entries in names; zero suppresses label painting and the graph info
		 * text.
		 */
		int name_cnt = 0;
		/**
		 * Indexed by interrupt number; an empty entry is shown as "<InvInt>".
		 */
		String[] names;
		/**
		 * Row number of the arrow under the mouse, negated for the left (previous) arrow,
		 * NO_INTOVER for none.
		 */
		int over_check = 0;
		/**
		 * Set by isOverInt to the matched name index plus one, so zero stays free for "no label".
		 */
		int over_label = 0;
	}

	// what we read from the trace engine about the trace's contents
	class STUB_INFO {
		/**
		 * Capacity reported when tracing starts; modelUpdated stops polling once el_count reaches
		 * it.
		 */
		int buff_size = 0;
		/**
		 * true gives each element consecutive positions in processTraceHeader; false spaces them
		 * by rounded decimal logarithms of time gaps.
		 */
		boolean by_event_vs_log = true;
		int el_count = 0;
		/**
		 * Total positions in the current mode; updateSize multiplies it by ev_log_width to get the
		 * full width.
		 */
		int ev_log_count = 0;
		/**
		 * Set when the row count changes, so computeSizes scrolls to the bottom once and clears
		 * it.
		 */
		boolean new_rows = false;
		int num_rows = 0;
		/**
		 * Row for each interrupt number, 0 when hidden; modelUpdated numbers the shown rows from
		 * num_rows down to 1.
		 */
		byte[] remap = new byte[64];
		/**
		 * Two state bits per interrupt, four interrupts per byte, as returned by the target.
		 */
		byte[] states = null;
		double time_1st = 0;
		double time_last = 0;
	}

	// the trace data converted
	class TRACE_INFO {
		/**
		 * Global index of items[0] within the whole trace; nextPrev uses it to find the
		 * neighbouring batches.
		 */
		int el_1st = 0;
		int el_count = 0;
		/**
		 * Position of the first buffered element; processTraceHeader adds it to every computed
		 * position.
		 */
		int ev_log_1st = 0;
		int ev_log_count = 0;
		/**
		 * Interrupts active at the start of the buffer; entry 0 is never written by getData and so
		 * stays 0 as the base level.
		 */
		int[] int_stack = new int[32];
		/**
		 * Fixed at 1024 slots, the batch size nextPrev and updateSize use when fetching.
		 */
		SwvInterruptTraceAndOSEventItem[] items = new SwvInterruptTraceAndOSEventItem[1024];
		int stack_pos = 0;
		double time_1st = 0;
		double time_last = 0;
	}

	/**
	 * Window state that updateView and determineCenterElement derive from left_col and the buffer.
	 */
	class VIEW_INFO {
		/**
		 * Buffer index found by determineCenterElement; center_el_2nd marks that the match is on
		 * the element's exit half.
		 */
		int center_el;
		boolean center_el_2nd;
		/**
		 * Buffer index of the first visible element; el_2nd is true when only its exit half lies
		 * on screen, so drawing keeps only its exit transition.
		 */
		int el_1st = 0;
		boolean el_2nd = false;
		/**
		 * First element beyond the right edge, or the last buffered element when none lies beyond
		 * it.
		 */
		int el_last = 0;
		int ev_log_1st = 0;
		/**
		 * Interrupt nesting at the left edge; drawGraph copies it rather than changing it.
		 */
		int[] int_stack = new int[32];
		/**
		 * Horizontal scroll position in columns, kept equal to the scroll bar selection.
		 */
		int left_col;
		double left_time;
		/**
		 * Columns between the left edge and the first whole event slot in event view.
		 */
		int off_ev_log;
		int size_col; // visual width in columns
		/**
		 * Client width in pixels; drawTicks steps across it one column at a time.
		 */
		int size_pix;
		int stack_pos = 0;
		VIEW_TYPE type = VIEW_TYPE.V_TIME;
	}

	// layout of the drawn area
	class WINDOW_DATA {
		/**
		 * Pixels per column in every layout.
		 */
		int col_width = 10;
		/**
		 * Columns per event position; zoom changes it by one and never below 1.
		 */
		int ev_log_width = 2;
		int full_width = 0; // width of panel in columns

		/**
		 * Subtracted from every row y in the graph and label canvases, and compared with the
		 * vertical bar selection to get the scroll delta.
		 */
		int origin_y = 0; // scroll bar position

		// position to restore after switching views
		boolean swap_cause = false;
		/**
		 * One-shot request for computeSizes to scroll to swap_left_time or swap_left_ev_log after
		 * a layout change.
		 */
		int swap_left_ev_log = 0;
		double swap_left_time = 0.0;
		/**
		 * Time units per column in time view; zoom doubles or halves it, and updateSize raises it
		 * to cap the width.
		 */
		double time_per_column = 10000;
	}



	// bitfields for interrupt transitions
	// bits 0,1 = 0)transition out of IN_EXIT, 1)into ENTER, 2)into EXIT,
	// 3)BOTH
	// bit 2: 0)normal 1)return to level 0/from level 0
	public static final int IS_ENTER = 1;
	public static final int IS_EXIT = 2;
	public static final int IS_BOTH = 3;
	public static final int IS_RET0 = 4;
	/**
	 * Makes modelUpdated enable the view actions only once per trace; changeNotify resets it when
	 * tracing stops.
	 */
	private boolean added_actions = false;

	// independent change notifications
	public static final int VIEWNOTIFY_STARTED = 0;
	public static final int VIEWNOTIFY_STOPPED = 1;
	public static final int VIEWNOTIFY_CONNTERM = 2;
	/**
	 * Prefix in drawText calls that forces string concatenation.
	 */
	public static final String EMPTY_STRING = "";
	public int canvasType;
	/**
	 * Set only when the start configuration posts without error; modelUpdated does nothing until
	 * then.
	 */
	private boolean started;

	// all the trace info pasted together
	final STUB_INFO stub = new STUB_INFO();
	/**
	 * Configure packet code chosen in the constructor from the canvas type.
	 */
	private byte config_arg;
	private Action evAction;
	private Action zoomInAction;
	private Action zoomOutAction;
	private Action logAction;
	// actions / buttons
	private Action nextAction;
	private Action prevAction;
	private Action timeAction;
	private Action triggerAction;
	final VIEW_INFO view = new VIEW_INFO();
	final WINDOW_DATA wdata = new WINDOW_DATA();
	/**
	 * Root control of the view, returned by getControl.
	 */
	public SashForm sashForm;
	private Canvas tick_area = null;
	// display panes
	private Canvas label_canvas = null;
	private Canvas display_canvas = null;
	// status
	private Canvas info_area = null;
	private Font common_font = null;

	// interrupt names needed to process the interrupt list
	final ELF_INFO sym_info = new ELF_INFO();
	public Canvas drawingCanvas = null;
	// read trace data converted to interesting form
	final TRACE_INFO trcinf = new TRACE_INFO();
	/**
	 * Request packet code chosen in the constructor from the canvas type.
	 */
	private byte request_arg;

	/**
	 * The type fixes both packet codes once; they are not recomputed if canvasType is later
	 * changed.
	 */
	public SwvCanvas(int type) {
		super();
		canvasType = type;
		request_arg = (canvasType == INT_TYPE) ? SwvPacket.RequestIntTraceLog : SwvPacket.RequestRTOSTrace;
		config_arg = (type == INT_TYPE) ? SwvPacket.ConfigureIntTrace : SwvPacket.ConfigureRTOS;
	}

	/*
	 * Makes sure the requested range is present in the local trace buffer.
	 */
	private void bufferManage(double starttime, double endtime, int event_min,
			int event_max) {

		// When the buffer already holds as many elements as the target reported, no request is
		// made, whatever the requested range.
		if (trcinf.el_count == stub.el_count) { // test if no new elements
			return;
		}
		switch (view.type) {
		case V_EVENT:
		case V_LOGAR:
			// force buffer in event/log mode if needed
			if (trcinf.el_count == 0 || event_min < trcinf.ev_log_1st
					|| (event_max >= trcinf.ev_log_1st + trcinf.ev_log_count && event_max <= stub.ev_log_count)) {
				getData(SwvRequestIntTraceLogAndOSEvent.EVLOG_WINDOW, event_min, stub.ev_log_count, 0, 0);
			}
			break;
		case V_TIME:
			// force buffer in time mode if needed
			if (trcinf.el_count == 0 || starttime < trcinf.time_1st
					|| (endtime > trcinf.time_last && endtime <= stub.time_last)) {
				getData(SwvRequestIntTraceLogAndOSEvent.TIME_WINDOW, 0, 0, starttime,
						stub.time_last);
			}
			break;
		}
	}

	/**
	 * VIEWNOTIFY_STARTED enables tracing on the target and records the names and buffer size.
	 * Every other value clears local data and grays the actions. STOPPED then repaints the empty
	 * view and turns off sampling and statistics, while CONNTERM disables the trace on the target;
	 * both leave started false.
	 */
	private void changeNotify(int how) {
		if (how == VIEWNOTIFY_STARTED) {
			try {
				// Resets the shared header before the configure packet is posted.
				SwvInterruptTraceAndOSEventHeader.getDefault().initialize();
				SwvConfigureIntTraceAndOSEvent it = new SwvConfigureIntTraceAndOSEvent(
						config_arg, true);
				it.post(target.getSwvManager());
				sym_info.name_cnt = it.getNameCount();
				sym_info.names = it.getNameList();
				stub.buff_size = it.getBufferCount();
				// Not reached if post throws; the exception is only traced and started keeps its
				// previous value.
				started = true;
			} catch (SwvException e) {
				Activator.getDefault().trace(e);
			}
		} else {
			// Names are dropped too, so labels stay blank until the next start reloads them.
			clearData(true);
			grayUngrayActions(true);
			added_actions = false;
			// Widget work is skipped while the view is disposing.
			if (started && how == VIEWNOTIFY_STOPPED && !disposing) {
				computeSizes(0, true);
				Update(true, false);

			}
			if (started && (how == VIEWNOTIFY_STOPPED)) {
				// turn off sampling and statistics unless the interrupt view uses them
				try {
					assert (target != null) : "Target should be non null here";
					if (!target.getViewRegistry().isConfigured(
							SwvInterruptViewer.class)) {
						SwvConfigureIntSample sample = new SwvConfigureIntSample(
								false);
						sample.post(target.getSwvManager());
						SwvConfigureIntStatistics stat = new SwvConfigureIntStatistics(
								false);
						stat.post(target.getSwvManager());
					}
				} catch (SwvException e) {
					Activator.getDefault().trace(e);
				}
			}
			// Exceptions here are swallowed without tracing.
			if (started && (how == VIEWNOTIFY_CONNTERM)) {
				try {
					SwvConfigureIntTraceAndOSEvent it = new SwvConfigureIntTraceAndOSEvent(
							config_arg, false);
					it.post(target.getSwvManager());
				} catch (SwvException e) {
					// Nothing to do here
				}
			}
			started = false;
		}
	}

	/**
	 * cleanNames false keeps the interrupt names, as trigger and traceClear need, because names
	 * only arrive on a start.
	 */
	private void clearData(boolean cleanNames) { // clear all trace info
		stub.time_1st = stub.time_last = 0;
		stub.ev_log_count = stub.el_count = stub.num_rows = 0;
		if (cleanNames)
			sym_info.name_cnt = 0;
		// A zero width makes computeSizes size the scroll bar to a single screen.
		wdata.full_width = 0;
		clearTiData();
	}

	// clear transformed data
	private void clearTiData() {
		// Zeroing el_count makes the next bufferManage call refetch whenever the trace has
		// elements.
		trcinf.ev_log_count = trcinf.el_count = trcinf.stack_pos = 0;
	}

	/*
	 * Recomputes scroll bars and view position after a change in model or size
	 */
	private void computeSizes(int oldformat, boolean form_change) {
		// oldformat is the time_per_column or ev_log_width in force before a zoom, 0 otherwise;
		// form_change is passed on to updateView as its repaint flag and forced true when the
		// vertical origin moves.
		Rectangle area = display_canvas.getClientArea();
		ScrollBar docbar = display_canvas.getVerticalBar();
		ScrollBar sidebar = display_canvas.getHorizontalBar();
		view.size_pix = area.width;
		// Example: 95 pixels at 10 pixels per column gives 10 columns, so a partial column still
		// counts.
		view.size_col = (view.size_pix + wdata.col_width - 1) / wdata.col_width; // round up
		view.left_col = sidebar.getSelection();
		sidebar.setPageIncrement(view.size_col / 3);
		sidebar.setMinimum(0);
		int sidebarmax = sidebar.getMaximum();
		// With no data the thumb fills the whole bar, so nothing can be scrolled.
		if (wdata.full_width == 0) {
			sidebar.setMaximum(view.size_col); // default case
			sidebar.setThumb(view.size_col);
		} else {
			sidebar.setMaximum(wdata.full_width);
			sidebar.setThumb(Math.min(wdata.full_width, view.size_col));
		}
		// Recentering after a zoom runs only when the width really changed and the previous
		// maximum was nonzero.
		if (oldformat != 0 && wdata.full_width != 0
				&& wdata.full_width != sidebarmax && sidebarmax != 0) {
			// keep the view centered on the same place after a zoom
			int newpos;
			if (view.type == VIEW_TYPE.V_TIME) {
				// Old center time is left_time + size_col/2 * oldformat; it is converted back to
				// columns at the new scale. Example: time_1st 0, left_time 0, size_col 100, old
				// 10000 per column, new 5000: center 500000, column 100, left edge 50.
				newpos = (int) (((view.left_time + (view.size_col / 2.0)
						* oldformat) - stub.time_1st) / (wdata.time_per_column) - (view.size_col / 2.0));
			} else {
				// Event view: the center slot under the old width times the new width, minus half
				// a screen. Example: left_col 40, size_col 20, width 2 to 3: (50/2)*3 - 10 = 65.
				newpos = (((view.left_col + view.size_col / 2) / oldformat) * wdata.ev_log_width)
						- view.size_col / 2;
			}
			if (newpos < 0) {
				newpos = 0;
			}
			// A target beyond the last full screen is left to the clamp below.
			if (newpos < (wdata.full_width - view.size_col)) {
				view.left_col = newpos;
				sidebar.setSelection(newpos);
			}
		} else { // swap_cause
			// Restores the left edge saved by switchView or switchEvLogMode, converted to columns
			// of the new layout.
			if (wdata.swap_cause) {
				wdata.swap_cause = false;
				int newpos;
				if (view.type == VIEW_TYPE.V_TIME) {
					newpos = (int) ((wdata.swap_left_time - stub.time_1st) / wdata.time_per_column);
				} else {
					newpos = (wdata.swap_left_ev_log) * wdata.ev_log_width;
				}
				view.left_col = newpos;
				sidebar.setSelection(newpos);
			}
		}
		// Example: full_width 80 with size_col 100 gives -20, clamped to 0.
		if ((view.left_col + view.size_col) > wdata.full_width) { // does not fit
			view.left_col = wdata.full_width - view.size_col;
			if (view.left_col < 0) { // if smaller than view size
				view.left_col = 0;
			}
			sidebar.setSelection(view.left_col);
		}
		// Total row height: 5 rows give -20 + 100 = 80 pixels; vert_cmp leaves one row of the
		// client height free.
		int vert_size = BASE_Y_TEXT + stub.num_rows * ROW_H;
		int vert_cmp = area.height - ROW_H;
		docbar.setPageIncrement(area.height / 3);
		docbar.setMinimum(0);
		// Kept at least 1 when there are no rows.
		docbar.setMaximum(vert_size < 0 ? 1 : vert_size);
		docbar.setThumb(Math.min(vert_size, vert_cmp));
		int origin_new = -1;
		if (vert_size < vert_cmp) { // all rows fit
			origin_new = 0;
		} else {
			// New rows scroll to the bottom once; otherwise the selection is only pulled back when
			// it lies past the end.
			if (stub.new_rows) { // new row added
				stub.new_rows = false;
				if (vert_size > vert_cmp) {
					origin_new = vert_size - vert_cmp;
				}
			} else {
				// no new rows
				if (docbar.getSelection() > (vert_size - vert_cmp)) {
					origin_new = vert_size - vert_cmp;
				}
			}
		}
		boolean didscroll = false;
		// -1 means the vertical position stays as it is; a real move forces a full redraw.
		if (origin_new != -1) {
			if (wdata.origin_y != origin_new) {
				wdata.origin_y = origin_new;
				docbar.setSelection(origin_new);
				didscroll = true;
				form_change = true;
			}
		}
		// updateView reads trcinf.items, so it runs only once the trace has elements.
		if (stub.el_count != 0) {
			updateView(form_change, didscroll);
		}
	}

	@Override
	public void configureToolBar(IToolBarManager manager) {
		fillLocalToolBar(manager);
	}

	@Override
	public void createActions() {
		super.createActions();

		timeAction = new Action(Messages.getString("SwvCanvas.0"), IAction.AS_RADIO_BUTTON) { //$NON-NLS-1$
			@Override
			public void run() {
				if (isChecked()) {
					view.type = VIEW_TYPE.V_TIME;
					switchView(false, false);
				}
			}
		};
		// Time view is the initial layout, matching VIEW_INFO.type.
		timeAction.setChecked(true); // start on this view
		timeAction.setText(Messages.getString("SwvCanvas.1")); //$NON-NLS-1$
		timeAction.setToolTipText(Messages.getString("SwvCanvas.2")); //$NON-NLS-1$
		timeAction.setImageDescriptor(Activator.getDefault().getImageDescriptor("time_view")); //$NON-NLS-1$

		evAction = new Action(Messages.getString("SwvCanvas.3"), IAction.AS_RADIO_BUTTON) { //$NON-NLS-1$
			@Override
			public void run() {
				if (isChecked()) {
					view.type = VIEW_TYPE.V_EVENT;
					switchView(!stub.by_event_vs_log, true);
				}
			}
		};
		evAction.setChecked(false);
		evAction.setText(Messages.getString("SwvCanvas.4")); //$NON-NLS-1$
		evAction.setToolTipText(Messages.getString("SwvCanvas.5")); //$NON-NLS-1$
		evAction.setImageDescriptor(Activator.getDefault().getImageDescriptor("event_view")); //$NON-NLS-1$

		logAction = new Action(Messages.getString("SwvCanvas.6"), IAction.AS_RADIO_BUTTON) { //$NON-NLS-1$
			@Override
			public void run() {
				if (isChecked()) {
					view.type = VIEW_TYPE.V_LOGAR;
					switchView(stub.by_event_vs_log, false);
				}
			}
		};
		logAction.setChecked(false);
		logAction.setText(Messages.getString("SwvCanvas.7")); //$NON-NLS-1$
		logAction.setToolTipText(Messages.getString("SwvCanvas.8")); //$NON-NLS-1$
		logAction.setImageDescriptor(Activator.getDefault().getImageDescriptor("time_log_view")); //$NON-NLS-1$

		// Zoom out doubles time_per_column or narrows the event slots; zoom in does the reverse.
		zoomOutAction = new Action() {
			@Override
			public void run() {
				zoom(true);
			}
		};
		zoomOutAction.setText(Messages.getString("SwvCanvas.9")); //$NON-NLS-1$
		zoomOutAction.setToolTipText(Messages.getString("SwvCanvas.10")); //$NON-NLS-1$
		zoomOutAction.setImageDescriptor(Activator.getDefault().getImageDescriptor("zoom_out")); //$NON-NLS-1$

		zoomInAction = new Action() {
			@Override
			public void run() {
				zoom(false);
			}
		};
		zoomInAction.setText(Messages.getString("SwvCanvas.11")); //$NON-NLS-1$
		zoomInAction.setToolTipText(Messages.getString("SwvCanvas.12")); //$NON-NLS-1$
		zoomInAction.setImageDescriptor(Activator.getDefault().getImageDescriptor("zoom_in")); //$NON-NLS-1$

		nextAction = new Action() {
			@Override
			public void run() {
				nextPrev(true, NO_INTOVER);
			}
		};
		nextAction.setText(Messages.getString("SwvCanvas.13")); //$NON-NLS-1$
		nextAction.setToolTipText(Messages.getString("SwvCanvas.14")); //$NON-NLS-1$
		nextAction
				.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages()
						.getImageDescriptor(ISharedImages.IMG_TOOL_FORWARD));

		prevAction = new Action() {
			@Override
			public void run() {
				nextPrev(false, NO_INTOVER);
			}
		};
		prevAction.setText(Messages.getString("SwvCanvas.15")); //$NON-NLS-1$
		prevAction.setToolTipText(Messages.getString("SwvCanvas.16")); //$NON-NLS-1$
		prevAction
				.setImageDescriptor(PlatformUI.getWorkbench()
						.getSharedImages().getImageDescriptor(
								ISharedImages.IMG_TOOL_BACK));

		triggerAction = new Action() {
			@Override
			public void run() {
				trigger();
			}
		};
		triggerAction.setText(Messages.getString("SwvCanvas.17")); //$NON-NLS-1$
		triggerAction.setToolTipText(Messages.getString("SwvCanvas.18")); //$NON-NLS-1$
		triggerAction
				.setImageDescriptor(PlatformUI.getWorkbench()
						.getSharedImages().getImageDescriptor(
								ISharedImages.IMG_TOOL_REDO));

		// disabled until data arrives
		grayUngrayActions(true);
	}

	/*
	 * Central area data
	 */
	private Canvas createCanvas(Composite parent) {
		// NO_REDRAW_RESIZE leaves resizes to the control listener, which recomputes sizes before
		// repainting.
		Canvas canvas = new Canvas(parent, SWT.NO_REDRAW_RESIZE | SWT.V_SCROLL | SWT.H_SCROLL);
		canvas.setFont(common_font);
		display_canvas = canvas;
		// grey while starting
		canvas.setBackground(sashForm.getBackground());

		// horizontal scroll
		final ScrollBar hBar = canvas.getHorizontalBar();
		hBar.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// An unchanged selection is ignored; otherwise updateView recomputes the visible
				// elements and repaints.
				int hSelection = hBar.getSelection();
				if (hSelection == view.left_col) {
					return;
				}
				view.left_col = hSelection;
				updateView(true, false);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		// vertical scroll moves the graph together with the labels
		final ScrollBar vBar = canvas.getVerticalBar();
		vBar.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A drag repaints fully; other moves scroll the graph and label canvases by the
				// same delta so rows stay aligned, leaving only the uncovered strip to paint. A
				// positive delta moves content up by that many pixels.
				int vSelection = vBar.getSelection();
				Rectangle clientArea = canvas.getClientArea();
				Rectangle labelArea = label_canvas.getClientArea();
				if (vSelection == wdata.origin_y) {
					return;
				}
				int buf = vSelection - wdata.origin_y;
				wdata.origin_y = vSelection;
				if (e.detail == SWT.DRAG) {
					Update(true, true);
				} else {
					if (buf > 0) {
						canvas.scroll(0, 0, 0, buf, clientArea.width, clientArea.height
								- buf, false);
						label_canvas.scroll(0, 0, 0, buf, labelArea.width,
								labelArea.height - buf, false);
					} else {
						canvas.scroll(0, -buf, 0, 0, clientArea.width, clientArea.height
								+ buf, false);
						label_canvas.scroll(0, -buf, 0, 0, labelArea.width, labelArea.height
								+ buf, false);
					}
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		// resize event
		canvas.addControlListener(new ControlListener() {
			@Override
			public void controlMoved(ControlEvent e) {
			}

			@Override
			public void controlResized(ControlEvent e) {
				// Sizes are recomputed before the graph and tick bar are repainted.
				computeSizes(0, false);
				Update(false, true);
			}
		});

		// paint event of central area
		canvas.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				Display display = e.display;
				GC gc = e.gc;
				Rectangle bounds = ((Canvas) e.widget).getBounds();
				drawGraph(display, gc, bounds);
			}

		});

		return canvas;
	}

	/*
	 * Display pane with the tick bar on top
	 */
	private Composite createCanvasPane(Composite parent) {
		// The tick bar is pinned to the top ROW_H pixels and the graph fills the rest, so graph
		// rows line up with the label canvas below the info area.
		Composite area = createStandardComposite(parent);
		area.setLayout(new FormLayout());
		FormData tick_data = new FormData();

		// place tick area
		tick_data.top = new FormAttachment(0, 0);
		tick_data.left = new FormAttachment(0, 0);
		tick_data.bottom = new FormAttachment(0, ROW_H);
		tick_data.right = new FormAttachment(100, 0);

		tick_area = createTickArea(area);
		tick_area.setLayoutData(tick_data);

		// make display area
		final Canvas canvas = createCanvas(area);

		// place display area data
		FormData display_data = new FormData();
		display_data.top = new FormAttachment(0, ROW_H);
		display_data.left = new FormAttachment(0, 0);
		display_data.bottom = new FormAttachment(100, 0);
		display_data.right = new FormAttachment(100, 0);
		canvas.setLayoutData(display_data);
		return area;
	}

	/*
	 * Status line above the labels
	 */
	private Canvas createInfoArea(Composite parent) {
		// Makes the shared 8-point font on first use and disposes it with this canvas; the label,
		// tick and graph canvases take it, so this runs first.
		Canvas canvas = new Canvas(parent, SWT.NONE);

		if (common_font == null) {
			FontData[] fonts = canvas.getFont().getFontData();
			for (int i = 0; i < fonts.length; i++)
				fonts[i].setHeight(8);
			common_font = new Font(canvas.getDisplay(), fonts);
			canvas.addDisposeListener(e -> common_font.dispose());
		}
		canvas.setFont(common_font);

		// paint event of information area
		canvas.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				String msg = null;
				// Without names or elements the text describes the connection, activation and
				// buffer state; otherwise it shows the element count against the buffer size, or a
				// no-rows message.
				if ((sym_info.name_cnt == 0 || stub.el_count == 0)) {
					if (target == null || !target.isSwvConnected()) {
						msg = Messages.getString("SwvCanvas.19"); //$NON-NLS-1$
					} else {
						if (!isActivated()) {
							msg = Messages.getString("SwvCanvas.20"); //$NON-NLS-1$
						} else if (stub.buff_size != 0) {
							msg = String.format(
									Messages.getString("SwvCanvas.21"), stub.buff_size); //$NON-NLS-1$
						} else {
							msg = Messages.getString("SwvCanvas.22"); //$NON-NLS-1$
						}
					}
				} else {
					if (stub.num_rows == 0) {
						msg = Messages.getString("SwvCanvas.23"); //$NON-NLS-1$
					} else if (trcinf.items != null) {
						msg = String.format(
								Messages.getString("SwvCanvas.24"), stub.el_count, stub.buff_size); //$NON-NLS-1$
					}
				}
				if (msg != null) {
					gc.drawText(msg, 5, 5);
				}
			}
		});

		return canvas;
	}

	/*
	 * Label area -- main layout (must track BASE_Y, ROW_H)
	 */
	private Composite createLabelsPane(Composite parent) {
		// The info area takes the top ROW_H pixels and the label canvas the rest, matching the
		// tick bar over the graph. Returns the label canvas itself, which createPartControl stores
		// as labelsArea.
		Composite area = createStandardComposite(parent);
		area.setLayout(new FormLayout());
		FormData info_data = new FormData();

		// placed
		info_data.top = new FormAttachment(0, 0);
		info_data.left = new FormAttachment(0, 0);
		info_data.bottom = new FormAttachment(0, ROW_H);
		info_data.right = new FormAttachment(100, 0);

		// make Info area
		info_area = createInfoArea(area);
		info_area.setLayoutData(info_data);

		// place label area data
		FormData label_data = new FormData();
		label_data.top = new FormAttachment(0, ROW_H);
		label_data.left = new FormAttachment(0, 0);
		label_data.bottom = new FormAttachment(100, 0);
		label_data.right = new FormAttachment(100, 0);

		final Canvas canvas = new Canvas(area, SWT.NONE);
		canvas.setLayoutData(label_data);

		canvas.setFont(common_font);
		label_canvas = canvas;
		canvas.setBackground(canvas.getBackground());

		// label paint event
		canvas.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				if ((sym_info.name_cnt == 0 || stub.el_count == 0)) {
					return;
				}
				// Only interrupts with a row are drawn; for remap 2 and no scroll the text y is
				// -20 + 40 = 20.
				for (int row, i = 0; i < sym_info.name_cnt; i++) {
					if (stub.remap[i] != 0) { // row is in use
						row = BASE_Y_TEXT - wdata.origin_y
								+ stub.remap[i] * ROW_H;

						// The arrow for the row in over_check is drawn pressed by swapping its
						// light and dark edge colours; a negative value selects the left arrow.
						int orow = sym_info.over_check;
						boolean left_arrow = false;
						if (orow < 0) {
							orow = -orow;
							left_arrow = true;
						} // left arrow
						boolean drawit = (orow == stub.remap[i]);
						// previous / next arrows in front of the name
						Color oldgcolor = gc.getBackground();
						gc.setBackground(e.display.getSystemColor(SWT.COLOR_GRAY));
						// Left arrow spans x 1 to 9 and right arrow x 15 to 23, matching the x <
						// 14 and x > 24 tests in isOverInt.
						int[] left_tri = { 1, row + 5, 9, row, 9, row + 10 };
						int[] right_tri = { 15, row, 23, row + 5, 15, row + 10 };
						gc.fillPolygon(left_tri);
						gc.fillPolygon(right_tri);
						gc.setBackground(oldgcolor);
						Color oldgc = gc.getForeground();
						gc.setForeground(e.display
								.getSystemColor(((drawit && left_arrow) ? SWT.COLOR_BLACK
										: SWT.COLOR_WHITE)));
						gc.drawLine(1, row + 4, 9, row - 1);
						gc.setForeground(e.display
								.getSystemColor(((drawit && left_arrow) ? SWT.COLOR_WHITE
										: SWT.COLOR_BLACK)));
						gc.drawLine(10, row + 1, 10, row + 11);
						gc.drawLine(10, row + 11, 2, row + 6);
						gc.setForeground(e.display
								.getSystemColor(((drawit && !left_arrow) ? SWT.COLOR_BLACK
										: SWT.COLOR_WHITE)));
						gc.drawLine(14, row, 14, row + 10);
						gc.setForeground(e.display
								.getSystemColor(((drawit && !left_arrow) ? SWT.COLOR_WHITE
										: SWT.COLOR_BLACK)));
						gc.drawLine(16, row + 11, 23, row + 6);
						gc.setForeground(oldgc);
						gc.drawText((sym_info.names[i].length() == 0) ? "<InvInt>"
								: sym_info.names[i], 30, row);
					}
				}
			}
		});

		return canvas;
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	@Override
	public void createPartControl(Composite parent) {
		// The label pane must be built before the canvas pane, because it makes the font and the
		// canvases that the later code uses.
		super.createPartControl(parent);
		started = false;
		parent.setLayout(new FillLayout());
		sashForm = new SashForm(parent, SWT.HORIZONTAL);
		sashForm.SASH_WIDTH = 5;
		Composite labelsArea = createLabelsPane(sashForm);
		createCanvasPane(sashForm);

		sashForm.setWeights(new int[] { 1, 5 });

		MouseListener ml = new MouseListener() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
			}

			@Override
			public void mouseDown(MouseEvent e) {
				// isOverInt with false sets over_check without touching the tooltip and returns
				// true only on the label canvas. A negative value steps back and a positive one
				// forward, filtered by the row number.
				if (isOverInt(e, false) && sym_info.over_check != NO_INTOVER) {
					if (sym_info.over_check < 0) { // <--
						nextPrev(false, -sym_info.over_check);
					} else { // -->
						nextPrev(true, sym_info.over_check);
					}
				}
			}

			@Override
			public void mouseUp(MouseEvent e) {
			}
		};

		MouseTrackListener mtl = new MouseTrackListener() {
			@Override
			public void mouseEnter(MouseEvent e) {
				// Clears any stale tooltip on entry; on the label canvas over_check is set to -1.
				Canvas c = (Canvas) e.getSource();
				c.setToolTipText(""); //$NON-NLS-1$
				if (c == label_canvas) {
					sym_info.over_check = -1;
				}
			}

			@Override
			public void mouseExit(MouseEvent e) {
				// Repaints the labels only if an arrow was highlighted.
				Canvas c = (Canvas) e.getSource();
				c.setToolTipText(""); //$NON-NLS-1$
				if (c == label_canvas) {
					if (sym_info.over_check != NO_INTOVER) {
						sym_info.over_check = NO_INTOVER; // no selects
						label_canvas.redraw();
						label_canvas.update();
					}
				}
				sym_info.over_label = NO_INTOVER;
			}

			@Override
			public void mouseHover(MouseEvent e) {
				// Hover is the only path that sets tooltips.
				isOverInt(e, true);
			}
		};

		labelsArea.addMouseListener(ml);
		display_canvas.addMouseListener(ml);
		labelsArea.addMouseTrackListener(mtl);
		display_canvas.addMouseTrackListener(mtl);
	}

	/**
	 * Bordered, margin-free container; both callers replace its FillLayout with a FormLayout.
	 */
	Composite createStandardComposite(Composite parent) {
		Composite composite = new Composite(parent, SWT.BORDER);
		FillLayout fillLayout = new FillLayout();
		fillLayout.marginHeight = 0;
		fillLayout.marginWidth = 0;
		composite.setLayout(fillLayout);
		return composite;
	}

	/*
	 * Tick bar above the display area
	 */
	private Canvas createTickArea(Composite parent) {
		// The GridData set here is replaced by the FormData that createCanvasPane attaches.
		Canvas canvas = new Canvas(parent, SWT.NONE);

		canvas.setBackground(sashForm.getBackground());
		canvas.setFont(common_font);
		GridData labelGridData = new GridData(GridData.FILL_BOTH);
		labelGridData.heightHint = ROW_H;
		canvas.setLayoutData(labelGridData);

		// Paint event for ticks bar
		canvas.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				Rectangle bounds = ((Canvas) e.widget).getBounds();
				drawTicks(gc, bounds);
			}
		});
		return canvas;
	}

	@Override
	public void debugContextChanged(Object source, Object context) {
		if (context == null) {
			changeNotify(VIEWNOTIFY_CONNTERM);
		}
	}

	@Override
	protected void enableActions(final boolean enable) {
		super.enableActions(enable);
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				if ((display_canvas != null) && !disposing) {
					display_canvas.setBackground(enable ? display_canvas.getDisplay().getSystemColor(
							SWT.COLOR_WHITE) : sashForm.getBackground());

				}
				if ((tick_area != null) && !disposing) {
					tick_area.setBackground(enable ? tick_area.getDisplay().getSystemColor(
							SWT.COLOR_WHITE) : sashForm.getBackground());
				}
			}
		});
	}

	/*
	 * Finds the element at the given column (or at the view center when colx is
	 * -1). Returns true if an element contains that column.
	 */
	private boolean determineCenterElement(boolean containing, int colx) {
		// Scans from view.el_1st to view.el_last. In containing mode it returns true on a hit, or
		// false with center_el at the first element past the column. Otherwise it stops at the
		// first element starting at or after the column, or one whose exit reaches it
		// (center_el_2nd true).
		boolean isSecond = false;
		int localInxPos = view.el_1st;
		int colpix;
		if (colx == -1) {
			colpix = (view.size_col + 1) / 2;
		} else {
			colpix = colx;
		}
		int localPos, pos;
		double localTime, curTime;
		switch (view.type) {
		case V_EVENT:
		case V_LOGAR:
			// Absolute column and slot index rounded up: left_col 7, column 5, width 2 give column
			// 12 and slot 6.
			localPos = view.left_col + colpix;
			pos = (localPos + wdata.ev_log_width - 1) / wdata.ev_log_width;
			while (localInxPos <= view.el_last) {
				int ev_log_start = trcinf.items[localInxPos].ev_log_dist;
				int ev_log_end = trcinf.items[localInxPos].ev_log_delta;
				if (containing) {
					if (localPos >= ev_log_start * wdata.ev_log_width
							&& localPos <= ev_log_end * wdata.ev_log_width) {
						break;
					}
					if (ev_log_start > pos) {
						view.center_el = localInxPos;
						return false;
					}
				} else { // not containing
					if (ev_log_start >= pos) {
						break;
					}
					if (ev_log_end >= pos) {
						isSecond = true;
						break;
					}
				}
				++localInxPos;
			}
			break;

		case V_TIME:
			// A hit is a start time, or an end time plus half a column, within half a column of
			// the cursor time.
			double half_entry = (wdata.time_per_column / 2.0);
			curTime = view.left_time + (colpix * wdata.time_per_column);
			while (localInxPos <= view.el_last) {
				localTime = trcinf.items[localInxPos].ts;
				double entryTime = localTime
						+ trcinf.items[localInxPos].delta + half_entry;
				if (containing) {
					if (((curTime - half_entry) <= localTime && (curTime + half_entry) >= localTime)
							|| ((curTime - half_entry) <= entryTime && (curTime + half_entry) >= entryTime)) {
						break;
					}
					if (localTime > curTime)
					{
						view.center_el = localInxPos;
						return false;
					}
				} else { // not containing
					if (localTime >= curTime) {
						break;
					}
					if (localTime + trcinf.items[localInxPos].delta >= curTime) {
						isSecond = true;
						break;
					}
				}
				++localInxPos;
			}
			break;
		}
		// Running past el_last steps back to the last visible element and reports no hit.
		view.center_el = localInxPos;
		view.center_el_2nd = isSecond;
		if (localInxPos > view.el_last) {
			--view.center_el;
			return false;
		}
		return true; // containing

	}

	// center line
	private void drawCenterLine(GC gc) {
		// XOR mode means drawing the same line twice erases it. With a null gc a new GC on
		// display_canvas is used, and update flushes the paint.
		GC curgc = gc;
		if (curgc == null) {
			curgc = new GC(display_canvas);
		}
		Rectangle bound = display_canvas.getClientArea();
		curgc.setXORMode(true);
		curgc.setForeground(label_canvas.getDisplay().getSystemColor(SWT.COLOR_RED));
		int centx = (bound.width / 2);
		curgc.drawLine(centx, 0, centx, bound.height);
		curgc.setXORMode(false);
		curgc.setForeground(label_canvas.getDisplay().getSystemColor(SWT.COLOR_BLACK));
		if (gc == null) {
			display_canvas.update();
		}
	}

	/**
	 * Walks view.el_1st to view.el_last, keeping a copy of the nesting stack. An enter draws a
	 * horizontal line at the current level, then a red vertical to the new row, and pushes. An
	 * exit runs the line to the exit x, draws dotted lines for the levels beneath, pops, and draws
	 * a green vertical down to the new level.
	 */
	private void drawGraph(Display display, GC gc, Rectangle canvasBounds) {
		int loff, lx1, lx2, oloff;
		int ly, oly;
		int endline;
		int int_num;
		int int_trans;
		int el;
		int idx;
		int pos = view.stack_pos;
		if (trcinf.el_count == 0) {
			return;
		}
		// Working copy, so painting never changes view.int_stack; 64 slots leave room for pushes
		// during the pass.
		int[] dstat = new int[64];
		for (idx = 0; idx < pos; ++idx) {
			dstat[idx] = view.int_stack[idx]; // copy it so we can change it here
		}
		// Starts at the row of the innermost active interrupt.
		oly = (stub.remap[dstat[pos - 1]] * ROW_H) + BASE_Y
				- wdata.origin_y;
		loff = oloff = 0;
		lx1 = lx2 = 0;
		for (el = view.el_1st; el <= view.el_last; ++el) {
			int_trans = trcinf.items[el].int_trans;
			int_num = trcinf.items[el].int_num;
			switch (view.type) {
			case V_EVENT:
				// loff counts slots already drawn, and an element with a duration takes two. With
				// width 2, 10 pixels and no offset: entry at x 0, exit at x 20, next element at x
				// 40.
				lx1 = loff++ * wdata.ev_log_width * wdata.col_width
						+ (view.off_ev_log * wdata.col_width);
				if (el == view.el_1st && view.el_2nd) {
					// only the exit half of the first element is visible
					int_trans &= IS_EXIT;
					lx2 = lx1;
				} else if (trcinf.items[el].delta == 0) {
					lx2 = lx1;
				} else { // ends on event
					lx2 = lx1 + 1 * wdata.ev_log_width * wdata.col_width;
					++loff;
				}
				break;
			case V_LOGAR: {
				int lval;
				if (el == view.el_1st) {
					if (view.el_2nd) {
						int_trans &= IS_EXIT;
						lval = trcinf.items[el].ev_log_delta;
					} else {
						lval = trcinf.items[el].ev_log_dist;
					}
				} else { // normal case
					lval = trcinf.items[el].ev_log_dist;
				}
				// Stored position minus the scroll: position 12, width 2, left_col 20 give column
				// 4, pixel 40.
				loff = lval * wdata.ev_log_width - view.left_col;
				lx1 = loff * wdata.col_width;
				if ((el == view.el_1st && view.el_2nd)
						|| trcinf.items[el].delta == 0) {
					lx2 = lx1;
				} else {
					loff = trcinf.items[el].ev_log_delta
							* wdata.ev_log_width - view.left_col;
					lx2 = loff * wdata.col_width;
				}
				break;
			}
			case V_TIME: {
				double lval = trcinf.items[el].ts;
				if (el == view.el_1st && view.el_2nd) {
					int_trans &= IS_EXIT;
					lval += trcinf.items[el].delta;
				}
				// Time offset from the left edge scaled to pixels: 25000 at 10000 per column and
				// 10 pixels gives x 25.
				lval -= view.left_time;
				lx1 = (int) ((lval / wdata.time_per_column) * wdata.col_width);
				if (el == view.el_1st && view.el_2nd) {
					lx2 = lx1;
				} else {
					lx2 = (int) (((lval + trcinf.items[el].delta) / wdata.time_per_column)
							* wdata.col_width);
				}
				break;
			}
			}
			// Code mostly common
			if ((int_trans & IS_ENTER) == IS_ENTER) {
				// The current level is extended only when x moved; the dotted lines mark the
				// interrupted levels still pending.
				if (lx1 != oloff) {
					gc.drawLine(oloff, oly, lx1, oly);
					// dotted lines for the interrupted levels
					for (idx = 0; idx < pos - 1; ++idx) {
						gc.setLineStyle(SWT.LINE_DOT);
						int i = dstat[idx];
						if (i != 0) {
							endline = (stub.remap[i] * ROW_H) + BASE_Y
									- wdata.origin_y;
							gc.drawLine(oloff, endline, lx1, endline);
						}
					}
					gc.setLineStyle(SWT.LINE_SOLID);
				}
				ly = (stub.remap[int_num] * ROW_H) + BASE_Y
						- wdata.origin_y;
				gc.setForeground(display.getSystemColor(SWT.COLOR_RED));
				gc.drawLine(lx1, oly, lx1, ly);
				gc.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
				dstat[pos++] = int_num;
				oloff = lx1;
				oly = ly;
			}
			if ((int_trans & IS_EXIT) == IS_EXIT) {
				// One pixel past the exit x, so an exit at the same x as its entry still leaves a
				// visible step.
				++lx2;
				gc.drawLine(oloff, oly, lx2, oly);
				for (idx = 0; idx < pos - 1; ++idx) {
					gc.setLineStyle(SWT.LINE_DOT);
					int i = dstat[idx];
					if (i != 0) {
						endline = (stub.remap[i] * ROW_H) + BASE_Y
								- wdata.origin_y;
						gc.drawLine(lx1, endline, lx2, endline);
					}
				}
				gc.setLineStyle(SWT.LINE_SOLID);
				gc.setForeground(display.getSystemColor(SWT.COLOR_GREEN));
				// A return to level 0 keeps only the base entry; otherwise only a matching top
				// entry is popped, and a mismatched exit leaves the stack as it is.
				if ((int_trans & IS_RET0) == IS_RET0) { // return to level 0
					pos = 1;
				} else if (int_num == dstat[pos - 1]) { // pop
					--pos;
				}
				ly = (stub.remap[dstat[pos - 1]] * ROW_H)
						+ BASE_Y - wdata.origin_y;
				gc.drawLine(lx2, oly, lx2, ly);
				gc.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
				oloff = lx2;
				oly = ly;
			}
		}
		// Drawn last so it lies over the graph.
		drawCenterLine(gc);
	}

	/**
	 * One tick per column across size_pix, thick and labelled on every tenth absolute column. Time
	 * view adds time_per_column per column; when left_col is not a multiple of ten the first label
	 * is drawn left of the edge, shifted by left_col % 10 columns, so its tail shows. Event and
	 * log labels are element times.
	 */
	private void drawTicks(GC gc, Rectangle bounds) {
		int idx = 0;
		double lval = 0.0;
		int int_marker = 0;
		// first column shown
		int loff = view.left_col;
		if (view.type == VIEW_TYPE.V_TIME) {
			lval = view.left_time;
			if ((loff % 10) != 0) {
				int val = loff % 10;
				String drawit = (swvFormatter.formatNanos(lval));
				gc.drawText(EMPTY_STRING + drawit, (-(val * wdata.col_width)),
						BASE_Y_TEXT + 29);
			}
		} else {
			idx = view.el_1st;
			if (view.type == VIEW_TYPE.V_EVENT) {
				if (view.off_ev_log == 0) {
					lval = trcinf.items[idx].ts;
					if (view.el_2nd) {
						lval += trcinf.items[idx].delta;
						int_marker = 1;
					}
				} else {
					lval = 0.0;
				}
			} else {
				if (loff == trcinf.items[idx].ev_log_dist * wdata.ev_log_width) {
					int_marker = loff;
					lval = trcinf.items[idx].ts;
				} else if (loff == trcinf.items[idx].ev_log_delta
						* wdata.ev_log_width) {
					int_marker = loff;
					lval = trcinf.items[idx].ts
							+ trcinf.items[idx].delta;
				} else {
					int_marker = -1;
					lval = 0.0;
				}
			}
		}
		for (int u = 0; u < view.size_pix; u += wdata.col_width) {
			if ((loff % 10) == 0) { // major tick with label
				gc.setLineWidth(3);
				// A green major tick marks the trace start when it is the leftmost column.
				if (lval == stub.time_1st && u == 0) {
					gc.setForeground(label_canvas.getDisplay().getSystemColor(
							SWT.COLOR_GREEN));
					gc.drawLine(u, 0, u, 8);
					gc.setForeground(label_canvas.getDisplay().getSystemColor(
							SWT.COLOR_BLACK));

				} else {
					gc.drawLine(u, 0, u, 8);
				}
				gc.setLineWidth(1);
				if (lval != 0.0) {
					String dlab = (swvFormatter.formatNanos(lval));
					// A red left-pointing mark flags a label whose time belongs to an earlier
					// column than the tick it sits on.
					if ((view.type == VIEW_TYPE.V_EVENT && loff
							% wdata.ev_log_width != 0)
							|| (view.type == VIEW_TYPE.V_LOGAR && loff != int_marker)) {
						// label belongs to an earlier column
						int[] point = { u - 1, BASE_Y_TEXT + 32, u - 8,
								BASE_Y_TEXT + 36, u - 1, BASE_Y_TEXT + 40 };
						gc.setBackground(label_canvas.getDisplay().getSystemColor(
								SWT.COLOR_RED));
						gc.fillPolygon(point);
						gc.setBackground(label_canvas.getDisplay().getSystemColor(
								SWT.COLOR_WHITE));
					}
					gc.drawText(EMPTY_STRING + dlab, u, BASE_Y_TEXT + 29);
				}
			} else {
				gc.drawLine(u, 0, u, 8);
			}
			++loff;
			// Event and log labels only change at slot boundaries, while idx is still inside the
			// buffer.
			if (view.type == VIEW_TYPE.V_TIME) {
				lval += wdata.time_per_column;
			} else if (idx < trcinf.el_count
					&& (loff % wdata.ev_log_width) == 0) {
				if (view.type == VIEW_TYPE.V_EVENT) {
					// Event view: the first whole slot takes the element's entry (or exit) time,
					// the next its exit time if it has a duration, then it moves to the next
					// element.
					if (loff == (view.left_col + view.off_ev_log)) {
						lval = trcinf.items[idx].ts;
						if (view.el_2nd) {
							lval += trcinf.items[idx].delta;
							int_marker = 1;
						}
					} else if (int_marker == 0
							&& trcinf.items[idx].delta != 0) {
						int_marker = 1;
						lval += trcinf.items[idx].delta;
					} else {
						if (idx + 1 < trcinf.el_count) { // move to next element
							lval = trcinf.items[++idx].ts;
							int_marker = 0;
						}
					}
				} else {
					// Log view moves to the next element once past the current element's end
					// position, then labels its entry or exit column.
					if (loff > (trcinf.items[idx].ev_log_delta * wdata.ev_log_width)) {
						if (idx + 1 < trcinf.el_count) { // move to next element
							++idx;
						}
					}
					if (loff == trcinf.items[idx].ev_log_dist
							* wdata.ev_log_width) {
						int_marker = loff;
						lval = trcinf.items[idx].ts;
					} else if (loff == trcinf.items[idx].ev_log_delta
							* wdata.ev_log_width) {
						int_marker = loff;
						lval = trcinf.items[idx].ts
								+ trcinf.items[idx].delta;
					}
				}
			}
		}
	}

	@Override
	public void fillContextMenu(IMenuManager manager) {
		fillMenu(manager);
	}

	@Override
	public void fillLocalPullDown(IMenuManager manager) {
		fillMenu(manager);
	}

	/**
	 * Same items as fillMenu, plus the about action.
	 */
	private void fillLocalToolBar(IToolBarManager manager) {
		manager.add(continuousRefreshAction);
		manager.add(refreshAction);
		manager.add(settingsAction);
		manager.add(new Separator());
		manager.add(timeAction);
		manager.add(evAction);
		manager.add(logAction);
		manager.add(new Separator());
		manager.add(zoomOutAction);
		manager.add(zoomInAction);
		manager.add(prevAction);
		manager.add(nextAction);
		manager.add(triggerAction);
		manager.add(new Separator());
		manager.add(aboutAction);
	}

	private void fillMenu(IMenuManager manager) {
		manager.add(continuousRefreshAction);
		manager.add(refreshAction);
		manager.add(settingsAction);
		manager.add(new Separator());
		manager.add(timeAction);
		manager.add(evAction);
		manager.add(logAction);
		manager.add(new Separator());
		manager.add(zoomOutAction);
		manager.add(zoomInAction);
		manager.add(prevAction);
		manager.add(nextAction);
		manager.add(triggerAction);
	}

	@Override
	public Composite getControl() {
		return sashForm;
	}

	/*
	 * Requests a range of trace elements from the target; type 2 asks for a
	 * time range, the others for an index range. Returns false if the request
	 * failed or brought no elements.
	 */
	private boolean getData(byte rq_type, int val1, int val2, double val3,
			double val4) {
		// TIME_WINDOW requests carry the double bounds and all others the int bounds. On an empty
		// reply trcinf.el_count stays 0, so the next bufferManage call refetches.
		try {
			SwvRequestIntTraceLogAndOSEvent itor;
			if (rq_type != SwvRequestIntTraceLogAndOSEvent.TIME_WINDOW) {
				itor = new SwvRequestIntTraceLogAndOSEvent(request_arg,
						rq_type, val1, val2);
			} else {
				itor = new SwvRequestIntTraceLogAndOSEvent(request_arg,
						rq_type, val3, val4);
			}
			itor.post(target.getSwvManager());

			SwvInterruptTraceAndOSEventHeader reply = itor.getHeader();
			trcinf.el_count = reply.element_count;
			if (trcinf.el_count == 0) {
				return false;
			}
			trcinf.el_1st = reply.first_index;
			trcinf.ev_log_1st = reply.first_ev_log;
			// For interrupts 1 to 63 the low bit of each two-bit pair is tested: interrupt 5 reads
			// byte 1 with mask 1 << 2 = 4.
			trcinf.stack_pos = 1; // entry 0 is the base level
			for (int i = 1; i < 64; ++i) {
				if ((reply.interruptInfo[i / 4] << 0 & 1 << (2 * (i % 4))) != 0) {
					trcinf.int_stack[trcinf.stack_pos++] = i;
				}
			}

			// processTraceHeader must fill items before the time span is read from them.
			processTraceHeader(reply);
			trcinf.time_1st = trcinf.items[0].ts;
			// The buffer ends at the last element's timestamp plus its duration.
			trcinf.time_last = trcinf.items[trcinf.el_count - 1].ts
					+ trcinf.items[trcinf.el_count - 1].delta;
			return true;
		} catch (SwvException e) {
			Activator.getDefault().trace(e);
			return false;
		}
	}

	@Override
	public int getDialogType() {
		return getType();
	}

	@Override
	protected int getType() {
		return SwvBaseConfigureDialog.TypeInterrupt;
	}

	private void grayUngrayActions(boolean ghost) {
		// ghost true disables all eight view actions; the inherited refresh, settings and about
		// actions are not touched.
		timeAction.setEnabled(!ghost);
		evAction.setEnabled(!ghost);
		logAction.setEnabled(!ghost);
		zoomOutAction.setEnabled(!ghost);
		zoomInAction.setEnabled(!ghost);
		nextAction.setEnabled(!ghost);
		prevAction.setEnabled(!ghost);
		triggerAction.setEnabled(!ghost);
	}

	// name of an interrupt
	private String IntName(int int_num) {
		return ((sym_info.names[int_num].length() == 0) ? "<InvInt>"
				: sym_info.names[int_num]);
	}

	private boolean isActivated() {
		// configured is set by traceConfigure and cleared by traceUnconfigure.
		return configured;
	}

	/*
	 * e - mouse event on the label or display canvas, did - set the tool tip.
	 * Returns true if the mouse is over the label area.
	 */
	private boolean isOverInt(MouseEvent e, boolean did) {
		// On the label canvas it sets over_check or over_label and returns true for a row within
		// range. On the graph canvas it only builds a tooltip and returns false. With did false no
		// tooltip is set.
		Canvas what = (Canvas) e.getSource();
		if (target == null || target.isSwvConnected() != true) {
			if (did) {
				what.setToolTipText(Messages.getString("SwvCanvas.26")); //$NON-NLS-1$
			}
			return false;
		}
		if (!isActivated()) {
			if (did) {
				what.setToolTipText(Messages.getString("SwvCanvas.27")); //$NON-NLS-1$
			}
			return false;
		}
		int idx;
		if (what == label_canvas) {
			if (sym_info.name_cnt == 0) {
				if (did) {
					label_canvas.setToolTipText(Messages.getString("SwvCanvas.28")); //$NON-NLS-1$
				}
				return false;
			}
			// Inverse of the label row formula: origin 0 and y 45 give (45 + 20) / 20 = row 3.
			int row = (wdata.origin_y + e.y - BASE_Y_TEXT) / ROW_H;
			if (row > stub.num_rows) {
				if (did) {
					label_canvas.setToolTipText(Messages.getString(
							"SwvCanvas.29")); //$NON-NLS-1$
				}
				return false;
			}
			int oldhit = sym_info.over_check;
			sym_info.over_check = NO_INTOVER;
			sym_info.over_label = NO_INTOVER;
			// Past the arrows the interrupt on that row is searched for; with no match idx ends at
			// name_cnt.
			if (e.x > 24) { // past the arrows
				for (idx = 0; idx < sym_info.name_cnt
						&& stub.remap[idx] != row; ++idx) {
				}
				sym_info.over_label = idx + 1;
				if (did) {
					label_canvas.setToolTipText(Messages.getString(
							"SwvCanvas.33") + idx); //$NON-NLS-1$
				}
			} else { // on the arrows
				// Left of x 14 is the left arrow, stored negated.
				sym_info.over_check = row;
				if (e.x < 14) {
					sym_info.over_check = -sym_info.over_check;
				}
				if (did) {
					label_canvas.setToolTipText(String.format(
							Messages.getString("SwvCanvas.30"), //$NON-NLS-1$
							(e.x < 14) ? Messages.getString("SwvCanvas.31") : Messages.getString("SwvCanvas.32"))); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			// Repaints only when the highlighted arrow changed.
			if (oldhit != sym_info.over_check) {
				label_canvas.redraw();
				label_canvas.update();
			}
			return true;
		} else {
			int row;
			if (e.y > (10 + stub.num_rows * ROW_H)) {
				if (did) {
					display_canvas.setToolTipText(Messages.getString("SwvCanvas.34")); //$NON-NLS-1$
				}
				return false;
			}
			row = (e.y - (BASE_Y_TEXT - wdata.origin_y)) / ROW_H;
			for (idx = 0; idx < sym_info.name_cnt && stub.remap[idx] != row; ++idx) {
			}
			String lab;
			// Pixel x is rounded up to a column. With no hit the label reports the level at the
			// edge, or the gap since the previous element when the next element is an exit.
			if (!determineCenterElement(true, (e.x + wdata.col_width - 1)
					/ wdata.col_width)) {
				if (view.center_el == 0) {
					if (view.int_stack[view.stack_pos - 1] == 0) {
						lab = Messages.getString("SwvCanvas.35"); //$NON-NLS-1$
					} else {
						lab = Messages.getString("SwvCanvas.36") + IntName(view.int_stack[view.stack_pos - 1]); //$NON-NLS-1$
					}
				} else {
					if ((trcinf.items[view.center_el].int_trans & IS_BOTH) == IS_EXIT) {
						lab = String.format(
								Messages.getString("SwvCanvas.37"), IntName(trcinf.items[view.center_el].int_num), swvFormatter.formatNanos(trcinf.items[view.center_el].ts - trcinf.items[view.center_el - 1].ts)); //$NON-NLS-1$
					} else { // no trans
						lab = Messages.getString("SwvCanvas.38"); //$NON-NLS-1$
					}
				}
			} else { // in trans
				// Inside a transition the label shows the duration. For a zero-length entry it
				// searches forward for the next element of the same interrupt and shows the
				// elapsed time; for an exit it shows the time since the previous element.
				byte int_num = trcinf.items[view.center_el].int_num;
				if (trcinf.items[view.center_el].delta != 0) {
					lab = String.format(
							Messages.getString("SwvCanvas.39"), IntName(int_num), swvFormatter.formatNanos(trcinf.items[view.center_el].delta)); //$NON-NLS-1$
				} else {
					if ((trcinf.items[view.center_el].int_trans & IS_BOTH) != IS_EXIT) {
						// look for the matching later element
						int el = view.center_el + 1;
						for (; el < trcinf.el_count
								&& trcinf.items[el].int_num != int_num; ++el) {
						}
						if (el >= trcinf.el_count) {
							lab = Messages.getString("SwvCanvas.42") + row; //$NON-NLS-1$
						} else {
							lab = String.format(
									Messages.getString("SwvCanvas.43"), IntName(int_num), swvFormatter.formatNanos(trcinf.items[el].ts - trcinf.items[view.center_el].ts)); //$NON-NLS-1$
						}
					} else {
						if (view.center_el == 0) {
							lab = String.format(
									Messages.getString("SwvCanvas.40"), int_num); //$NON-NLS-1$
						} else { // need last value
							lab = String.format(
									Messages.getString("SwvCanvas.41"), IntName(int_num), swvFormatter.formatNanos(trcinf.items[view.center_el].ts - trcinf.items[view.center_el - 1].ts)); //$NON-NLS-1$
						}
					}
				}
			}
			display_canvas.setToolTipText(lab);
		}
		return false;
	}

	// decimal logarithm rounded to the nearest integer
	private int logOf(double value) {
		// Example: 1000 gives 3 and 5000 gives 4 (3.70 + 0.5); the cast truncates toward zero.
		return (int) (Math.log10(value) + 0.5);
	}

	@Override
	public void modelUpdated(Object model) {
		if (!started) {
			return;
		}
		if (stub.el_count == stub.buff_size) {
			return;
		}
		try {
			SwvRequestIntTraceLogAndOSEvent itor = new SwvRequestIntTraceLogAndOSEvent(request_arg,
					SwvRequestIntTraceLogAndOSEvent.AVAILABLE, 0.0, 0.0);
			itor.post(target.getSwvManager());
			SwvInterruptTraceAndOSEventHeader reply = itor.getHeader();
			if (reply == null) {
				return;
			} else if ((reply.count_el == stub.el_count && reply.first_time == stub.time_1st)) {
				// Nothing has changed
				return;
			}
			stub.el_count = reply.count_el;
			stub.ev_log_count = reply.count_ev_log;
			stub.time_1st = reply.first_time;
			stub.time_last = reply.last_time;
			stub.states = reply.interruptInfo;

			// row 0 is always shown
			stub.states[0] |= 1;
			int prev_rows = stub.num_rows;
			stub.num_rows = 0;
			// two state bits per interrupt, four interrupts per byte
			for (int st, idx = 0; idx < sym_info.name_cnt; ++idx) {
				st = stub.states[idx / 4];
				// Turns a negative byte into its unsigned value: -1 gives 127 | 0x80 = 255.
				if (st < 0) {
					st += 128;
					st |= 0x80;
				}
				// Either bit of the pair gives the interrupt a row.
				if ((st & 3 << (2 * (idx % 4))) != 0) {
					++stub.num_rows;
				}
			}
			if (prev_rows != stub.num_rows) {
				stub.new_rows = true;
			}
			for (int v, z, idx = z = 0; idx < sym_info.name_cnt; ++idx) {
				v = stub.states[idx / 4];
				if (v < 0) {
					v += 128;
					v |= 0x80;
				}
				if ((v & 3 << (2 * (idx % 4))) != 0) {
					// The first shown interrupt gets the highest row number. With interrupts 0, 3
					// and 7 shown, remap is 3, 2 and 1, so interrupt 0 is the bottom row.
					stub.remap[idx] = (byte) (stub.num_rows - z++);
				} else {
					stub.remap[idx] = 0; // not shown
				}
			}

			if (stub.el_count != 0 && !added_actions) {
				grayUngrayActions(false);
				added_actions = true;
			}
			// Refetches the whole trace when it fits, recomputes sizes, then repaints labels and
			// info.
			updateSize(true, 0);
			Update(true, false);
		} catch (SwvException e) {
			Activator.getDefault().trace(e);
		}
	}

	/**
	 * Starts from the element nearest the view center and steps one element at a time, loading the
	 * neighbouring batch when crossing a buffer end, until one matches. With NO_INTOVER any
	 * element matches; otherwise the interrupt on the filter row does, or a return to level 0 when
	 * that interrupt is 0. A match is centered; at either end of the trace it beeps and shows the
	 * boundary element uncentered.
	 */
	private void nextPrev(boolean forward, int filter) {
		int val, oval, el, nxt, batch;
		boolean matched = true;
		oval = view.left_col;
		ScrollBar sidebar = display_canvas.getHorizontalBar();
		determineCenterElement(false, -1);
		el = view.center_el;
		if (forward) {
			++el;
		} else {
			--el;
		}
		if (filter != NO_INTOVER) {
			// interrupt shown on the filter row
			for (nxt = 0; nxt < sym_info.name_cnt
					&& stub.remap[nxt] != filter; ++nxt) {
			}

		} else {
			nxt = -1;
		}
		showStatus(String.format(Messages.getString("SwvCanvas.44"), //$NON-NLS-1$
				(forward ? Messages.getString("SwvCanvas.45") : Messages.getString("SwvCanvas.46")), //$NON-NLS-1$ //$NON-NLS-2$
				(nxt != -1 ? Integer.toString(nxt) : Messages.getString("SwvCanvas.47")))); //$NON-NLS-1$
		for (;;) {

			if (el < 0) { // grab previous batch
				if (trcinf.el_1st == 0) {
					showStatus(Messages.getString("SwvCanvas.48")); //$NON-NLS-1$
					display_canvas.getDisplay().beep();
					el = 0;
					break;
				} else {
					// Steps back one batch of up to 1024 elements, never below 0, that ends just
					// before the current batch, and continues from its end. A failed request
					// ends the search at the current batch's start.
					batch = trcinf.el_1st - 1024;
					if (batch < 0) {
						batch = 0;
					}
					if (!getData(SwvRequestIntTraceLogAndOSEvent.COUNT_WINDOW, batch, trcinf.el_1st - 1,
							0, 0)) {
						el = 0;
						break;
					}
					el = trcinf.el_count - 1;
				}
			} else if (el >= trcinf.el_count) { // out of batch
				// The next batch begins right after the buffered one.
				batch = trcinf.el_1st + trcinf.el_count;
				if (batch >= stub.el_count) { // no more elements
					showStatus(Messages.getString("SwvCanvas.49")); //$NON-NLS-1$
					display_canvas.getDisplay().beep();
					--el;
					break;
				} else { // grab next batch
					// Loads from the element after the current batch through the last element of
					// the trace, then continues from its start. A failed request ends the search
					// at the current batch's end.
					if (!getData(SwvRequestIntTraceLogAndOSEvent.COUNT_WINDOW, batch, stub.el_count - 1, 0, 0)) {
						--el;
						break;
					}
					el = 0;
				}
			}
			if (filter != NO_INTOVER) {
				if (trcinf.items[el].int_num != nxt
						&& !(nxt == 0 && (trcinf.items[el].int_trans & IS_RET0) == IS_RET0)) {
					matched = false;
				} else {
					matched = true;
				}
			}
			if (matched) {
				showStatus(Messages.getString("SwvCanvas.50") //$NON-NLS-1$
						+ swvFormatter.formatNanos(trcinf.items[el].ts));
				break;
			}
			if (forward) {
				++el;
			} else {
				--el;
			}
		}
		switch (view.type) {
		case V_EVENT:
		case V_LOGAR:
			// Scroll column for the element, moved half a screen left when matched so it lands in
			// the center.
			val = trcinf.items[el].ev_log_dist * wdata.ev_log_width;
			if (matched) {
				val -= (view.size_col + 1) / 2; // center the element
			}
			break;
		case V_TIME:
			double dval = (trcinf.items[el].ts - stub.time_1st)
					/ wdata.time_per_column;
			if (matched) {
				dval -= (view.size_col / 2.0); // center the element
			}
			val = (int) dval;
			break;
		default:
			val = oval;
			break;
		}
		if (val < 0) {
			val = 0;
		}
		// Keeps the last full screen as the furthest scroll.
		if (val > wdata.full_width - view.size_col) {
			val = wdata.full_width - view.size_col;
		}
		view.left_col = val;
		sidebar.setSelection(val);
		// computeSizes with form_change true recomputes the view and repaints.
		computeSizes(0, true);
	}

	/*
	 * Copies the received elements and computes their event/log positions.
	 */
	private void processTraceHeader(SwvInterruptTraceAndOSEventHeader header) {

		// Stores each item by its child index and skips other children. Event mode: with
		// ev_log_1st 10, a two-sided element takes positions 10 and 11, and the next element 12.
		// Log mode adds logOf of the gap from the previous element, then of the element's own
		// duration: ts 0 then 1000 puts the second element 3 positions later.
		SwvDataModel[] itemList = header.getChildren();
		trcinf.ev_log_count = 0;
		for (int index = 0; index < itemList.length; ++index) {
			if (itemList[index] instanceof SwvInterruptTraceAndOSEventItem) {
				SwvInterruptTraceAndOSEventItem item = (SwvInterruptTraceAndOSEventItem) itemList[index];
				trcinf.items[index] = item;
				if (stub.by_event_vs_log) {
					// event mode
					trcinf.items[index].ev_log_dist = trcinf.ev_log_1st
							+ trcinf.ev_log_count++;
					if ((item.int_trans & IS_BOTH) == IS_BOTH) {
						trcinf.items[index].ev_log_delta = trcinf.ev_log_1st
								+ trcinf.ev_log_count++;
					}
				} else { // logarithmic mode
					if (index != 0) {
						trcinf.ev_log_count += logOf(item.ts
								- trcinf.items[index - 1].ts);
					}
					trcinf.items[index].ev_log_dist = trcinf.ev_log_count
							+ trcinf.ev_log_1st;
					if (item.delta != 0) {
						trcinf.ev_log_count += logOf(item.delta);
					}
					trcinf.items[index].ev_log_delta = trcinf.ev_log_count
							+ trcinf.ev_log_1st;
				}
			}
		}
	}

	@Override
	public void setFocus() {

	}

	@Override
	public void setVisible(boolean visible) {
	}

	private void showStatus(String msg) {
		// Writes to the workbench status line of this view.
		getViewSite().getActionBars().getStatusLineManager().setMessage(msg);
	}

	/*
	 * Switches the target between event and logarithmic positions
	 */
	private void switchEvLogMode(boolean by_event_vs_log) {
		// Sends the global index of the first visible element. The target's count_ev_log reply
		// becomes the restore position in the new mode. Zeroing el_count makes modelUpdated see a
		// change and reload.
		stub.by_event_vs_log = by_event_vs_log;
		try {
			SwvRequestIntTraceLogAndOSEvent itor = new SwvRequestIntTraceLogAndOSEvent(request_arg,
					SwvRequestIntTraceLogAndOSEvent.SWITCH_EV_LOG,
					(by_event_vs_log ? 0
							: 1), trcinf.el_1st + view.el_1st);
			itor.post(target.getSwvManager());
			SwvInterruptTraceAndOSEventHeader reply = itor.getHeader();

			wdata.swap_cause = true; // keep the current position
			wdata.swap_left_ev_log = reply.count_ev_log;

			stub.el_count = 0; // force buffer
			modelUpdated(this);
			return;
		} catch (SwvException e1) {
			Activator.getDefault().trace(e1);
		}
	}

	/**
	 * view.type has already been set by the action, so the left edge is saved in the units of the
	 * new layout. Then updateSize restores it through computeSizes.
	 */
	private void switchView(boolean reevaluate, boolean by_event_vs_log) {
		if (reevaluate) {
			switchEvLogMode(by_event_vs_log);
		} else {
			if (stub.el_count != 0) {
				wdata.swap_cause = true; // keep the current position
				if (view.type == VIEW_TYPE.V_TIME) {
					wdata.swap_left_time = trcinf.items[view.el_1st].ts
							+ (view.el_2nd ? trcinf.items[view.el_1st].delta : 0);
				} else {
					wdata.swap_left_ev_log = (view.el_2nd ? trcinf.items[view.el_1st].ev_log_delta
									: trcinf.items[view.el_1st].ev_log_dist);
				}
			}
			updateSize(false, 0);
		}
	}

	@Override
	public void timerEventOccured(boolean force,  long time) {
		// A model update is reported only when force differs from the current continuous state.
		if (continuous != force) {
			reportModelUpdated(null);
		}
	}


	@Override
	public boolean traceConfigure(int type, SwvProperties reqProperties) throws SwvException {
		if (type == getType()) {
			String preferencesSetting = "itFlag"; //$NON-NLS-1$
			if (canvasType == OS_APP_TYPE) {
				preferencesSetting = "osFlag"; //$NON-NLS-1$
			}
			if (reqProperties.getBooleanProperty(preferencesSetting)) {
				int prefs_trace_size = Activator.getDefault()
						.getPreferenceStore()
						.getInt("interruptscapturesize"); //$NON-NLS-1$
				if (prefs_trace_size > 0) {

					SwvInterruptTraceAndOSEventHeader.getDefault().initialize();
					assert (target != null) : "Target should be non null here";
					if (!target.getViewRegistry().isConfigured(
							SwvInterruptViewer.class)) {
						SwvConfigureIntStatistics stat = new SwvConfigureIntStatistics(
								true);

						stat.post(target.getSwvManager());
						SwvConfigureIntSample sample = new SwvConfigureIntSample(
								true);

						sample.post(target.getSwvManager());
					}

					SwvConfigureIntTraceAndOSEvent int_trace = new SwvConfigureIntTraceAndOSEvent(
							config_arg, true, prefs_trace_size, true);

					int_trace.post(target.getSwvManager());
				}
				configured = true;
				enableActions(configured);
			}
		}
		changeNotify(VIEWNOTIFY_STARTED);
		return configured;
	}

	@Override
	public void traceStart(SwvProperties properties, boolean oneTime) {
		super.traceStart(properties, oneTime);
		enableActions(true);
	}

	@Override
	public void traceStop() {
		// Continuous refresh is unchecked and manual refresh re-enabled after a stop.
		super.traceStop();
		continuousRefreshAction.setChecked(false);
		refreshAction.setEnabled(true);
	}

	@Override
	public void traceTerminate() {
		super.traceTerminate();
		changeNotify(VIEWNOTIFY_CONNTERM);
	}

	/**
	 * Restarts the target trace empty (code 4) and drops local data but keeps the interrupt names.
	 */
	private void trigger() {
		// Local data is cleared and repainted even when posting fails; the exception is only
		// traced.
		try {
			SwvConfigureIntTraceAndOSEvent fresh = new SwvConfigureIntTraceAndOSEvent(
					config_arg, false, null, 0, false, true);
			fresh.post(target.getSwvManager());
		} catch (SwvException e1) {
			Activator.getDefault().trace(e1);
		}

		clearData(false);
		computeSizes(0, true);
		Update(true, true);
	}

	/*
	 * Simple redraw
	 *
	 * did_up = redraw labels and info, didscroll = redraw graph and ticks
	 */
	private void Update(boolean did_up, boolean didscroll) {
		// did_up repaints labels and info and didscroll repaints graph and ticks; update forces
		// the paint to happen now.
		if (did_up == true) {
			label_canvas.redraw();
			label_canvas.update();
			info_area.redraw();
			info_area.update();
		}
		if (didscroll == true) {
			display_canvas.redraw();
			display_canvas.update();
			tick_area.redraw();
			tick_area.update();
		}

	}

	/*
	 * Recomputes the full width of the trace in columns
	 */
	private void updateSize(boolean refresh, int oldformat) {
		// Event width is positions times ev_log_width. Time width is the span divided by
		// time_per_column, rounded: 1e6 at 10000 gives 100 columns. Wider spans are capped at
		// 0x1000000 columns by raising time_per_column.
		switch (view.type) {
		case V_EVENT:
		case V_LOGAR:
			wdata.full_width = stub.ev_log_count * wdata.ev_log_width;
			break;
		case V_TIME:
			double dval = (stub.time_last - stub.time_1st)
					/ wdata.time_per_column + .5;
			wdata.full_width = (int) dval;
			// limit the width
			if (wdata.full_width > 0x1000000)
			{
				wdata.time_per_column = (stub.time_last - stub.time_1st)
						/ 0x1000000;
				wdata.full_width = 0x1000000;
			}
		}
		// When the whole trace fits in the 1024-slot buffer it is fetched in one request.
		if (refresh
				&& (stub.el_count <= 1024
						&& stub.el_count != 0)) { // whole trace fits in the buffer
			getData(SwvRequestIntTraceLogAndOSEvent.COUNT_WINDOW, 0, stub.el_count - 1, 0, 0);
		}
		// A full redraw is forced after a zoom, a refresh or a pending restore.
		computeSizes(oldformat, (oldformat != 0) || refresh
				|| wdata.swap_cause);
	}

	/*
	 * Determines the first and last visible elements and the interrupt stack
	 * at the left edge
	 */
	private void updateView(boolean did_up, boolean didscroll) {
		// Finds the visible range, lets bufferManage reload if needed and copies the buffer-start
		// stack. It then scans the buffer: the first element reaching the left edge becomes el_1st
		// and the first reaching the right edge el_last. Elements before el_1st are replayed to
		// get the stack at the edge, and a half-visible first element is pushed too.
		int idx, val;
		double lval = 0;
		double sval = 0;
		int el_2nd = 0;
		int el_1st = 0;
		int other_compare = 0;
		int opos = 0;
		switch (view.type) {
		case V_EVENT:
		case V_LOGAR:
			// First slot rounded up, with off_ev_log the columns before it: left_col 7, width 2
			// give slot 4 and offset 1. With size_col 20 the right edge is slot 14.
			el_1st = (view.left_col + wdata.ev_log_width - 1)
					/ wdata.ev_log_width;
			view.off_ev_log = el_1st * wdata.ev_log_width - view.left_col;
			el_2nd = el_1st
					+ (view.size_col + wdata.ev_log_width - 1)
					/ wdata.ev_log_width;
			// Keeps the right edge within the trace's last position.
			if (el_2nd > stub.ev_log_count) {
				el_2nd = stub.ev_log_count - 1;
			}
			bufferManage(0.0, 0.0, el_1st, el_2nd);
			break;
		case V_TIME:
			// left_time is the absolute time at the left edge; sval is the time at the right edge.
			lval = stub.time_1st + view.left_col * wdata.time_per_column;
			view.left_time = lval;
			sval = lval + view.size_col * wdata.time_per_column;
			bufferManage(lval, sval, 0, 0);
			break;
		}
		view.stack_pos = trcinf.stack_pos;
		for (int i = 0; i < trcinf.stack_pos; ++i) {
			view.int_stack[i] = trcinf.int_stack[i];
		}
		boolean at_1st = true;
		int lpos = trcinf.ev_log_1st;
		for (view.el_last = -1, idx = 0; idx < trcinf.el_count; ++idx) {
			switch (view.type) {
			case V_EVENT: {
				boolean start_reached = true;
				// lpos counts slots from ev_log_1st. A two-sided element before the edge takes
				// two; if its second slot reaches the edge, only its exit is visible.
				int max = (at_1st ? el_1st : el_2nd);
				if (lpos < max) {
					start_reached = false;
					if ((trcinf.items[idx].int_trans & IS_BOTH) != IS_BOTH || ++lpos < max) {
						++lpos;
						break;
					}
				}
				if (!at_1st) {
					view.el_last = idx; // 1st element on next screen
					idx = trcinf.el_count;
					break;
				}
				view.el_1st = idx;
				// only the exit half is visible
				view.el_2nd = !start_reached;
				if (view.el_2nd) {
					view.int_stack[view.stack_pos++] = trcinf.items[idx].int_num;
				}
				at_1st = false;
				++lpos;
				break;
			}
			case V_LOGAR: {
				boolean start_reached = true;
				int max = (at_1st ? el_1st : el_2nd);
				// Positions come from the stored ev_log_dist; element 0 uses ev_log_1st.
				if (idx != 0) {
					lpos = trcinf.items[idx].ev_log_dist;
				}
				if (lpos < max) {
					start_reached = false;
					if ((trcinf.items[idx].int_trans & IS_BOTH) != IS_BOTH
							|| trcinf.items[idx].ev_log_delta < max) {
						break;
					}
				}
				if (at_1st) {
					view.el_1st = idx;
					// only the exit half is visible
					view.el_2nd = !start_reached;
					// Pushed only if not already on top of the stack.
					if (view.el_2nd && (view.stack_pos == 0
							|| view.int_stack[view.stack_pos - 1] != trcinf.items[idx].int_num)) {
						view.int_stack[view.stack_pos++] = trcinf.items[idx].int_num;
					}
					at_1st = false;
					break;
				}
				view.el_last = idx; // 1st element on next screen
				idx = trcinf.el_count;
				break;
			}
			case V_TIME: {
				double ts = trcinf.items[idx].ts;
				double max = at_1st ? lval : sval;
				// Elements that both start and end before the boundary are skipped.
				if (!(ts >= max) && !(ts + trcinf.items[idx].delta >= max)) {
					break;
				}
				if (at_1st) {
					view.el_1st = idx;
					// only the exit half is visible
					view.el_2nd = !(ts >= max);
					at_1st = false;
					break;
				}
				view.el_last = idx; // 1st element on next screen
				idx = trcinf.el_count;
				break;
			}
			}

			// track the interrupt stack up to the first visible element
			if (at_1st) {
				byte int_num = trcinf.items[idx].int_num;
				byte trans = trcinf.items[idx].int_trans;
				other_compare = -1;
				// Highest stack index holding this interrupt, or -1.
				for (val = 0; val < view.stack_pos; ++val) {
					if (view.int_stack[val] == int_num) {
						other_compare = val;
					}
				}
				// A return to level 0 keeps the base only. An unknown interrupt, or an exit of the
				// top, pushes on enter and pops on exit. Otherwise the entry is removed from the
				// middle and pushed back on top for an enter.
				if ((trans & IS_RET0) == IS_RET0) {
					view.stack_pos = 1; // back to level 0
				} else if (other_compare == -1
						|| ((trans & IS_BOTH) == IS_EXIT && other_compare == view.stack_pos - 1)) {
					if ((trans & IS_BOTH) == IS_ENTER) {
						view.int_stack[view.stack_pos++] = int_num;
					} else if ((trans & IS_BOTH) == IS_EXIT) {
						--view.stack_pos;
					}
				} else {
					// remove the interrupt from the middle of the stack
					--view.stack_pos;
					opos = other_compare;
					for (; opos < view.stack_pos; ++opos) {
						view.int_stack[opos] = view.int_stack[opos + 1];
					}
					if ((trans & IS_BOTH) == IS_ENTER) {
						view.int_stack[view.stack_pos++] = int_num;
					}
				}
			}
		}
		// No element past the right edge means the view runs to the end of the buffer.
		if (view.el_last == -1) {
			view.el_last = trcinf.el_count - 1;
		}
		if (did_up) {
			// didscroll is passed as the label flag, so labels repaint only after a scroll while
			// graph and ticks always repaint.
			Update(didscroll, true);
		}

	}

	/**
	 * The pre-zoom scale is passed to updateSize so computeSizes can keep the center. Example:
	 * 10000 per column zoomed out becomes 20000 with oldformat 10000; the time scale is cast to
	 * int for this.
	 */
	private void zoom(boolean out) {
		int oldformat;
		if (view.type == VIEW_TYPE.V_TIME) {
			oldformat = (int) wdata.time_per_column;
			if (out) {
				wdata.time_per_column *= 2;
			} else {
				wdata.time_per_column /= 2;
			}
		} else {
			oldformat = wdata.ev_log_width;
			if (!out) {
				++wdata.ev_log_width;
			} else if (wdata.ev_log_width > 1) {
				--wdata.ev_log_width;
			}
		}
		updateSize(false, oldformat);
	}

	@Override
	public void configureChange(AbstractSwvViewPart theView) {
		// Changes coming from the interrupt viewer do not reconfigure this view.
		if (!(theView instanceof SwvInterruptViewer)) {
			configure(false);
		}
	}

	@Override
	protected void traceUnconfigure() {
		// The stop notification runs while configured is still set, before the actions are
		// disabled.
		changeNotify(VIEWNOTIFY_STOPPED);
		configured = false;
		enableActions(configured);
	}

	@Override
	protected void traceClear() {
		// Posted to the UI thread so it can be called from any thread.
		display_canvas.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				clearData(false);
				computeSizes(0,true);
				Update(true, true);
			}
		});
	}

}
