/*
 * Shows SWV session information as "key:value" lines in a list, built from a Properties table. As
 * a packet listener, snoopPacket times each request and reply pair, records round-trip statistics
 * and copies details from known replies into the table: baud rate and core clock, PC sample rate,
 * and profile and interrupt sample counts. A timer callback polls the bad packet count and, above
 * a threshold, reports it or a core clock mismatch on the status line. traceInit must run first,
 * since it creates the table and registers the listener; traceTerminate undoes both. While the
 * view posts its own requests, dontSnoop keeps those packets out of the statistics.
 */
package com.fenvavio.dsfswv.views.info;

import com.fenvavio.debugcommon.swv.SwvException;
import com.fenvavio.dsfswv.Activator;
import com.fenvavio.dsfswv.controller.ISwvPacketListener;
import com.fenvavio.dsfswv.controller.SwvManager;
import com.fenvavio.dsfswv.packets.SwvConfigurePCSample;
import com.fenvavio.dsfswv.packets.SwvConfigureProfile;
import com.fenvavio.dsfswv.packets.SwvPacket;
import com.fenvavio.dsfswv.packets.SwvRequestBadPacketCount;
import com.fenvavio.dsfswv.packets.SwvRequestBaudRateAndConnect;
import com.fenvavio.dsfswv.packets.SwvRequestIntStatistics;
import com.fenvavio.dsfswv.packets.SwvRequestProfile;
import com.fenvavio.dsfswv.views.dialog.SwvBaseConfigureDialog;
import com.fenvavio.dsfswv.views.helpers.AbstractSwvViewPart;
import com.fenvavio.dsfswv.views.helpers.SwvProperties;
import com.fenvavio.dsfswv.views.interrupt.model.SwvInterruptHeader;
import com.fenvavio.dsfswv.views.profile.model.SwvProfileHeader;
import com.fenvavio.utils.general.Reporter;
import com.fenvavio.utils.gui.SWTUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class SwvInfoViewer extends AbstractSwvViewPart implements
		ISwvPacketListener {

	/**
	 * Status text shown when a profile or interrupt header's status has the value 2 bit set.
	 */
	public static final String MSG_LICENSE_DISCARDED_PACKETS = Messages.getString("SwvInfoViewer.0"); //$NON-NLS-1$

	private Composite infoComp;

	/**
	 * Keeps traceInit and traceTerminate from registering or releasing the listener twice.
	 */
	private boolean initialized = false;

	/**
	 * Maps a label to its display text. It is null before traceInit and after traceTerminate.
	 */
	private Properties information;

	private ListViewer listViewer;

	/**
	 * Holds the time of the last request, then is overwritten with the elapsed milliseconds once
	 * the reply arrives.
	 */
	private long packetTime;
	/**
	 * Starts at Long.MAX_VALUE so the first sample always becomes the minimum.
	 */
	private long minTime = Long.MAX_VALUE;
	private long maxTime = 0;
	private long count = 0;
	private long totalTime = 0;
	private boolean packetTrace;
	private PrintStream out = null;
	private FileOutputStream fout = null;
	/**
	 * True while this view posts its own requests, so snoopPacket ignores them.
	 */
	private boolean dontSnoop = false;
	/**
	 * Never reset in this class, so the clock comparison succeeds at most once per view instance.
	 */
	private boolean clockChecked = false;

	private boolean showStatusError;
	private boolean showBadPackets;

	public SwvInfoViewer() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		showStatusError = store.getBoolean("showerrors"); //$NON-NLS-1$
		showBadPackets = store.getBoolean("showBadPackets"); //$NON-NLS-1$
	}

	/**
	 * Running statistics over every reply. Samples of 4 and 10 ms give min 4, max 10 and an
	 * average of 14/2 = 7; the average uses integer division, so 3 and 4 give 3.
	 */
	private void calcStats(SwvPacket packet, long msTime) {
		minTime = Math.min(minTime, msTime);
		maxTime = Math.max(maxTime, msTime);
		count++;
		totalTime += msTime;
		String s = String.format(Messages.getString("SwvInfoViewer.1"),
				packet.getClass().getSimpleName(),
				msTime, minTime, maxTime,
				totalTime / count);
		information.setProperty(Messages.getString("SwvInfoViewer.2"), s);
		refresh();
	}

	@Override
	public boolean configure(boolean show) {
		return false;
	}

	@Override
	public void configureToolBar(IToolBarManager manager) {
	}

	@Override
	protected int getType() {
		return SwvBaseConfigureDialog.TypeEmpty;
	}

	@Override
	public void createActions() {
	}

	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		infoComp = SWTUtils.createStandardComposite(parent, 2);

		listViewer = new ListViewer(infoComp, SWT.BORDER);

		SWTUtils.setLayoutData(listViewer.getControl(), 2,
				GridData.HORIZONTAL_ALIGN_FILL | GridData.FILL_HORIZONTAL
						| GridData.FILL_VERTICAL);

		listViewer.setContentProvider(new IStructuredContentProvider() {
			public void dispose() {
				Activator.getDefault().trace("Disposing ..."); //$NON-NLS-1$
			}

			// Values that are null are skipped. Line order follows the Properties enumeration, not
			// the order entries were added.
			public Object[] getElements(Object input) {
				Properties p = (Properties) input;
				ArrayList<String> a = new ArrayList<String>();
				Enumeration<?> e = p.propertyNames();
				while (e.hasMoreElements()) {
					String k = (String) e.nextElement();
					String v = p.getProperty(k);
					if (v != null) {
						a.add(k + ":" + v); //$NON-NLS-1$
					}
				}
				return a.toArray();
			}

			public void inputChanged(Viewer viewer, Object oldInput,
					Object newInput) {
			}
		});
		listViewer.setInput(information);

		listViewer.setLabelProvider(new LabelProvider() {

			@Override
			public Image getImage(Object element) {
				return null;
			}

			@Override
			public String getText(Object element) {
				return (String) element;
			}
		});
	}

	@Override
	public void debugContextChanged(Object source, Object context) {
	}

	/**
	 * Asks for the core clock twice, once with GET_BAUD_AND_CLOCK and once with GET_BAUD, and
	 * returns a message if the two replies differ; otherwise it returns null.
	 */
	private String doCheckClock() throws SwvException {
		String s = null;
		dontSnoop = true;
		if (!clockChecked) {
			// if bad packet threshold exceeded, verify core and trace
			// clocks match
			SwvRequestBaudRateAndConnect o = new SwvRequestBaudRateAndConnect(
					SwvRequestBaudRateAndConnect.GET_BAUD_AND_CLOCK);
			o.post(target.getSwvManager());
			int cc = o.coreClock;
			o = new SwvRequestBaudRateAndConnect(
					SwvRequestBaudRateAndConnect.GET_BAUD);
			o.post(target.getSwvManager());
			if (o.coreClock != cc) {
				s = String.format(Messages.getString("SwvInfoViewer.12"), //$NON-NLS-1$
						cc, o.coreClock);
				Activator.getDefault().trace(s);
			}
			// Reached only when both posts succeed, so if a post throws, the check runs again on a
			// later timer tick.
			clockChecked = true;
		}
		dontSnoop = false;
		return s;
	}

	@Override
	public void fillContextMenu(IMenuManager menu) {
	}

	@Override
	public void fillLocalPullDown(IMenuManager manager) {
	}

	@Override
	public Composite getControl() {
		return infoComp;
	}

	@Override
	public int getDialogType() {
		return 0;
	}

	@Override
	public String getIconName() {
		return "info";
	}

	@Override
	public String getTitle() {
		return Messages.getString("SwvInfoViewer.3");
	}

	@Override
	public void modelUpdated(Object model) {
	}

	/**
	 * Each known reply type sets its own labelled entry, and a null value removes that label. A
	 * profile configure packet with enabled == 0 therefore removes the profile line that
	 * SwvRequestProfile replies fill in. Unknown packets leave the table unchanged but still
	 * trigger a refresh.
	 */
	private void processReplyPacket(SwvPacket packet) {
		String type = null;
		String value = null;
		if (packet instanceof SwvRequestBaudRateAndConnect) {
			type = Messages.getString("SwvInfoViewer.4");
			SwvRequestBaudRateAndConnect p = (SwvRequestBaudRateAndConnect) packet;
			String baudRate = p.format(SwvRequestBaudRateAndConnect.BAUD_RATE);
			String coreClock = p.format(SwvRequestBaudRateAndConnect.CORE_CLOCK);
			value = String.format(Messages.getString("SwvInfoViewer.5"), //$NON-NLS-1$
					baudRate, coreClock);
		} else if (packet instanceof SwvConfigurePCSample) {
			type = Messages.getString("SwvInfoViewer.6");
			SwvConfigurePCSample s = (SwvConfigurePCSample) packet;
			value = s.format(SwvConfigurePCSample.SAMPLE_RATE);
		} else if (packet instanceof SwvConfigureProfile) {
			SwvConfigureProfile s = (SwvConfigureProfile) packet;
			// A profile configure packet that enables profiling leaves type null, so the table is
			// not touched.
			if (s.enabled == 0) {
				type = Messages.getString("SwvInfoViewer.8");
				value = null;
			}
		} else if (packet instanceof SwvRequestProfile) {
			SwvRequestProfile s = (SwvRequestProfile) packet;
			SwvProfileHeader hdr = s.getProfileHeader();
			if (hdr != null) {
				type = Messages.getString("SwvInfoViewer.8");
				long totalSamples = hdr.totalSamples;
				byte numLost = hdr.numLost;
				value = String.format(Messages.getString("SwvInfoViewer.7"), //$NON-NLS-1$
						totalSamples, numLost);
				int status = hdr.getStatus();
				// bit 2: packets discarded because of licensing
				if ((status & 2) != 0) {
					statusMessage(MSG_LICENSE_DISCARDED_PACKETS, true);
				} else {
					statusMessage(null, true);
				}
			}
		} else if (packet instanceof SwvRequestIntStatistics) {
			SwvRequestIntStatistics s = (SwvRequestIntStatistics) packet;
			SwvInterruptHeader hdr = s.getInterruptHeader();
			if (hdr != null) {
				long totalSamples = hdr.totalSamples;
				byte numLost = hdr.numLost;
				value = String.format(Messages.getString("SwvInfoViewer.7"), //$NON-NLS-1$
						totalSamples, numLost);
				type = Messages.getString("SwvInfoViewer.10");
				int status = hdr.getStatus();
				// bit 2: packets discarded because of licensing
				if ((status & 2) != 0) {
					statusMessage(MSG_LICENSE_DISCARDED_PACKETS, true);
				} else {
					statusMessage(null, true);
				}
			}
		}
		// A null type means the packet added nothing to show.
		if (type != null) {
			if (value == null) {
				information.remove(type);
			} else {
				information.setProperty(type, value);
			}
		}
		refresh();

	}

	/**
	 * Queues setInput on the display thread with asyncExec, so packet and timer callbacks can call
	 * it from any thread. It does nothing until createPartControl has set the content provider.
	 */
	public void refresh() {
		if (listViewer.getContentProvider() != null) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					try {
						listViewer.setInput(information);
					} catch (Exception e) {
						Activator.getDefault().trace(e);
					}
				}
			});
		}
	}

	@Override
	public void setFocus() {
		infoComp.setFocus();
	}

	public void setVisible(boolean visible) {
	}

	/**
	 * Each reply is timed against the most recent request, so replies are assumed to follow their
	 * own request.
	 */
	public void snoopPacket(int direction, SwvPacket packet) {
		if (dontSnoop) {
			return;
		}
		switch (direction) {
		case 0: // request sent to the probe
			packetTime = System.currentTimeMillis();
			if (packetTrace) {
				out.println(packet);
			}
			break;
		case 1: // reply received from the probe
			// For example, a request at 1000 ms and its reply at 1012 ms give packetTime 12.
			packetTime = System.currentTimeMillis() - packetTime;
			if (packetTrace) {
				out.println(packet);
			}
			calcStats(packet, packetTime);
			processReplyPacket(packet);
			break;
		}
	}

	/**
	 * The temp flag reaches Reporter only when the "showerrors" preference was off at
	 * construction.
	 */
	private void statusMessage(String msg, boolean temp) {
		Reporter.statusMessage(msg, temp && !showStatusError);
	}

	/**
	 * Snooping is off for the whole poll, so the bad packet count request does not skew the timing
	 * statistics.
	 */
	public void timerEventOccured(boolean force, long time) {
		dontSnoop = true;
		try {
			SwvRequestBadPacketCount p = new SwvRequestBadPacketCount();
			p.post(target.getSwvManager());
			if (information != null)
				information.setProperty(Messages.getString("SwvInfoViewer.11"), //$NON-NLS-1$
						p.format(0));
			refresh();
			int incidents = p.incidents;
			int packets = p.packets;
			int overflows = p.overflowPackets;
			String s = null;
			// The check packets > 0 avoids division by zero. The test means at least 0.5% bad: 3
			// incidents in 500 packets give 3000/500 = 6 and are reported, while 2 give 4 and are
			// not.
			if (showBadPackets && packets > 0 && incidents * 1000 / packets >= 5) {
				s = doCheckClock();
				// A clock mismatch message takes precedence over the plain bad packet count
				// message.
				if (s == null) {
					s = String.format(Messages.getString("SwvInfoViewer.13"), //$NON-NLS-1$
							incidents, packets, overflows);
				}
			}
			statusMessage(s, true);
			if (s != null) {
				Activator.getDefault().trace(s);
			}
		} catch (Exception e) {
			Activator.getDefault().trace(e);
		}
		// Runs after the catch too, so a failed poll still turns snooping back on.
		dontSnoop = false;
	}

	@Override
	public boolean traceConfigure(int type, SwvProperties properties)
			throws SwvException {
		refresh();
		return true;
	}

	@Override
	protected void refreshModel() {
		// The packet listener and the information table are set up once the view has a target
		// whose session still has its SWV link.
		if (target != null && target.getSwvManager() != null) {
			traceInit();
		}
	}

	/**
	 * Needs a target with a SwvManager. When plugin tracing is on, every snooped packet is also
	 * written to packettrace.txt in the workspace root. If the file cannot be opened, packet
	 * tracing is switched off and setup continues.
	 */
	@Override
	public void traceInit() {
		if (!initialized) {
			packetTrace = Activator.getDefault().isTracing();
			if (packetTrace) {
				try {
					IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
					File root = workspaceRoot.getLocation().toFile();
					File pktFile = new File(root, "packettrace.txt");
					Activator.getDefault().trace(
							"Packet t racing to " + pktFile.getAbsolutePath());
					// FileOutputStream replaces any earlier trace file.
					fout = new FileOutputStream(pktFile);
					out = new PrintStream(fout);
				} catch (Exception e) {
					Activator.getDefault().trace(e);
					packetTrace = false;
				}
			}
			information = new Properties();
			target.getSwvManager().addListener(this);
		}
		// Set even on repeated calls, which changes nothing because the block above runs only the
		// first time.
		initialized = true;
	}

	@Override
	public void traceTerminate() {
		if (initialized) {
			SwvManager swvManager = target.getSwvManager();
			if (swvManager != null) {
				swvManager.removeListener(this);
			}
			// Dropping the table is why timerEventOccured checks it for null before writing.
			information = null;
			if (out != null) {
				try {
					// Closing the PrintStream also closes the FileOutputStream beneath it, so the
					// second close has no further effect.
					out.close();
					out = null;
					fout.close();
					fout = null;
				} catch (IOException e) {
				}
			}
		}
		initialized = false;
	}

	@Override
	protected void traceUnconfigure() {
	}

}
