package com.fenvavio.dsfswv.controller;

import com.fenvavio.debugcommon.stub.IStubServerListener;
import com.fenvavio.debugcommon.swv.SwvException;
import com.fenvavio.debugcommon.swv.SwvPacketServer;
import com.fenvavio.debugcommon.utils.CRTDebugUtils;
import com.fenvavio.dsfswv.Activator;
import com.fenvavio.dsfswv.packets.SwvInitializationRequest;
import com.fenvavio.dsfswv.packets.SwvPacket;
import com.fenvavio.dsfswv.packets.SwvTerminateConnection;
import com.fenvavio.dsfswv.test.SwvClientTest;
import com.fenvavio.utils.general.Reporter;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;

/**
 * Main controller for SWV. Used to handle packets, re assembly, and starting/ using SWV.
 */
public class SwvManager {

	/**
	 * While true, postPacket returns false without sending anything.
	 */
	public boolean shuttingDown = false;

	private static final String tracingID = Activator.getDefault().getPluginID() + ".swv";
	public static final boolean isTracing = Reporter.isTracing(tracingID);

	/**
	 * Registry of live managers. It is written and read under the class lock.
	 */
	private static volatile ArrayList<SwvManager> instanceList = null;

	private ILaunch launch;

	private SwvPacketManager packetManager = null;

	private boolean swvInitialized = false;

	protected ListenerList listenerList = new ListenerList();

	private static synchronized void addInstance(SwvManager mgr) {
		if (instanceList == null) {
			instanceList = new ArrayList<SwvManager>();
		}
		instanceList.add(mgr);
	}

	public static synchronized SwvManager getDefault(ILaunch launch) {
		if (instanceList != null) {
			for (Iterator<SwvManager> iter = instanceList.iterator(); iter.hasNext();) {
				SwvManager mgr = iter.next();

				if (mgr.getLaunch().equals(launch)) {
					return mgr;
				}

				// A null launch matches the first manager in the list.
				if (null == launch) {
					return mgr;
				}
			}
		}

		return null;
	}

	private static synchronized void removeInstance(SwvManager mgr) {
		if (instanceList != null) {
			instanceList.remove(mgr);
		}
	}

	public SwvManager(ILaunch launch, boolean runTest, SwvPacketServer server) throws SwvException {
		Activator.getDefault().trace("SwvManager: started");
		this.launch = launch;
		packetManager = new SwvPacketManager(server);
		// Removed from the registry only by kill.
		addInstance(this);
		if (runTest) {
			SwvClientTest test = new SwvClientTest(getPort());
			test.run();
		}
	}

	/**
	 * Adds a snoop listener that can be later removed
	 *
	 * @param toAdd
	 *            - The snoop listener to add
	 */
	public synchronized void addListener(ISwvPacketListener toAdd) {
		listenerList.add(toAdd);
	}

	/**
	 * Terminates the SWV connection.
	 */
	public void dispose() {
		terminate();
	}

	/**
	 * @return The launch that this manager is for
	 */
	public ILaunch getLaunch() {
		return launch;
	}

	/**
	 * Get the notifier
	 *
	 * @return a new notifier
	 */
	protected SwvPacketNotifier getNotifier() {
		return new SwvPacketNotifier();
	}

	/**
	 * @return The port that the packet manager is connected to
	 */
	public int getPort() {
		return packetManager.getServerPort();
	}

	/**
	 * Initialize SWV with the target
	 */
	public void initialize() {
		try {
			SwvPacket swvInitialization = new SwvInitializationRequest();
			boolean error = postPacket(swvInitialization);
			// Set only when the request was sent and the target accepted it.
			swvInitialized = !error && !shuttingDown && supportsSwv();
			Activator.getDefault().trace(getClass().getSimpleName() + ":swvInitialize");
		} catch (SwvException swe) {
			Activator.getDefault().reportException(swe);
		}
	}

	/**
	 * @return the swvInitialized
	 */
	public boolean isInitialized() {
		return swvInitialized;
	}

	/**
	 * Terminate and kill the swv packet manager
	 */
	public void kill() {
		Activator.getDefault().trace("SwvManager:killed");
		packetManager.kill();
		// After this, postPacket returns false and supportsSwv returns false.
		packetManager = null;
		removeInstance(this);
	}

	/**
	 * Notifies all listeners to the packet manager
	 *
	 * @param notificationType
	 *            Type of notification
	 * @param packet
	 *            The packet
	 */
	protected void notifySnoopPacket(int notificationType, SwvPacket packet) {
		getNotifier().notifySnoop(notificationType, packet);
	}

	/**
	 * Post a packet to the server
	 *
	 * @param packet
	 * @return whether the packet reported an error; false if SWV is being shut down or there is no packet manager
	 * @throws SwvException
	 *             if something is wrong
	 */
	public boolean postPacket(SwvPacket packet) throws SwvException {
		if (shuttingDown) {
			return false;
		}
		if (packetManager != null) {
			return packetManager.postPacket(packet);
		}

		return false;
	}

	/**
	 * Removes a snoop listener that had been added
	 *
	 * @param toRemove
	 *            - The snoop listener to remove
	 */
	public synchronized void removeListener(ISwvPacketListener toRemove) {
		listenerList.remove(toRemove);
	}

	/**
	 * @return true if packetManager is not null thus the manager supports SWV flag
	 */
	public boolean supportsSwv() {
		if (packetManager != null) {
			return true;
		}
		return false;
	}

	/**
	 * "Terminate the SWV packet connection"
	 */
	public void terminate() {
		try {
			SwvPacket swvTermination = new SwvTerminateConnection();
			@SuppressWarnings("unused")
			boolean error = postPacket(swvTermination);
			swvInitialized = false;
		} catch (SwvException swe) {
			Activator.getDefault().reportException(swe);
		}
	}

	/**
	 * Swv packet manager, posts packets to the server and matches the replies to them
	 */
	class SwvPacketManager implements IStubServerListener {
		/**
		 * Timeout in milliseconds.
		 */
		private int packetTimeout = 5000; // 5 second default, unless
											// overridden
		private static final int MAX_SEQUENCE = 128;
		protected SwvPacketSequencer sequencer = new SwvPacketSequencer();
		protected SwvPacketServer server = null;
		private SwvPacket packetList[] = null;

		public SwvPacketManager(SwvPacketServer server) throws SwvException {
			int timeout = CRTDebugUtils.getSwvPacketTimeout();
			if (timeout < 0) {
				// A negative setting means wait as long as possible: 0x7fffffff / 1000 = 2147483
				// seconds, which is 2147483000 ms and still fits in an int.
				timeout = Integer.MAX_VALUE / 1000; // largest value that doesn't overflow
												// when converted to milliseconds
			}
			// A setting of 0 keeps the 5000 ms default.
			if (timeout > 0) {
				packetTimeout = timeout * 1000;
			}

			int port = CRTDebugUtils.getStubServerPort();
			if (port != 0) {
				port -= 2;
			}

			packetList = new SwvPacket[MAX_SEQUENCE];

			this.server = server;

			server.run();

			server.addListener(this);

			Activator.getDefault().trace("SwvPacketManager: started");
		}

		/**
		 * New message was received
		 *
		 * @param buffer
		 *            buffer that was received
		 * @param size
		 *            buffer size
		 * @exception SwvException
		 *                - associated with the stream
		 */
		@Override
		public void bufferReceived(byte[] buffer, int size) throws SwvException {
			String error = null;
			try {
				int offset = 0;
				int readSize = 0;
				while (offset < size) {
					int command = SwvPacket.getCommandFromPacket(buffer, offset);
					SwvPacket packet = null;
					// True only for 0..127 (high bit clear); anything else is skipped one byte at
					// a time.
					if ((command & 0x7f) == command) {
						// Command - w/o high bit set; does single reply
						int sequence = SwvPacket.getSequenceFromPacket(buffer, offset) & 0xff;
						if ((sequence >= 0) && (sequence < MAX_SEQUENCE)) {
							packet = packetList[sequence];
						}
						if (packet != null) {
							readSize = packet.processReply(buffer, offset);
							packet.notifyCompleted();
						} else {
							// An unmatched reply is skipped by its length (payload plus the 4-byte
							// header, as processReply counts it) and parsing continues; the error is
							// thrown only after the whole buffer is read.
							error = String.format(Messages.getString("SwvManager.0"), Byte.valueOf((byte) command), Integer.valueOf(sequence)); //$NON-NLS-1$
							readSize = SwvPacket.getLengthFromPacket(buffer, offset) + 4;
						}
						// The slot is cleared so a duplicate reply for the same sequence is
						// reported as unmatched.
						if (packet != null) {
							packetList[sequence] = null;
						}
					} else {
						readSize = 1; // Not a reply; skip one character
					}
					offset += readSize;
				}
			} catch (Exception e) {
				Activator.getDefault().trace(e);
				throw new SwvException("bufferReceived:" + e.getMessage());
			}
			if (error != null) {
				throw new SwvException("bufferReceived:" + error);
			}
		}

		public int getServerPort() {
			return server.getPort();
		}

		/**
		 * Send a kill request to the server and then kill
		 */
		public void kill() {
			server.kill();
			server = null;
		}

		/**
		 * Post a packet to the server
		 *
		 * @param packet
		 * @throws SwvException
		 *             if something is wrong
		 */
		synchronized boolean postPacket(SwvPacket packet) throws SwvException {
			// postPacket holds the manager lock while waiting for the reply, so at most one packet
			// is pending at a time. Reusing a slot after 128 posts therefore does not collide.
			int sequence = sequencer.next();
			packet.setSequence((byte) sequence);
			packetList[sequence] = packet;
			try {
				byte[] outgoing = packet.toBytes();
				if (isTracing) {
					Reporter.trace(tracingID, "\nPosting:" + packet.formatPostPacket(outgoing));
				}
				if (server != null) {
					notifySnoopPacket(ISwvPacketListener.BEFORE_POST, packet);
					server.post(outgoing);
					// The result is only traced; on timeout waitForReply records the error on the
					// packet instead of throwing.
					boolean completed = waitForReply(packet);
					if (isTracing) {
						Reporter.trace(tracingID, "completed:" + completed);
					}
				} else {
					throw new SwvException(Messages.getString("SwvManager.1")); //$NON-NLS-1$
				}
			} catch (SwvException e) {
				throw new SwvException("postPacket:" + e.getMessage());
			}
			// Also sent after a timeout, with the packet marked as an error.
			notifySnoopPacket(ISwvPacketListener.REPLY_RECEIVED, packet);
			return packet.isError();
		}

		private boolean waitForReply(SwvPacket packet) {
			// The deadline counts from the start, so repeated wake-ups cannot stretch the total
			// wait much past packetTimeout.
			long start = System.currentTimeMillis();

			synchronized (packet) {
				while (!packet.completed()) {
					try {
						packet.wait(packetTimeout);
						if ((System.currentTimeMillis() - start) > packetTimeout) {
							throw new SwvException(String.format(Messages.getString("SwvManager.2"), Integer.valueOf(packetTimeout))); //$NON-NLS-1$
						}
					} catch (InterruptedException e) {
						// The interrupt ends the wait with the packet marked as an error, and the
						// interrupted flag is restored for the caller.
						Activator.getDefault().trace("WaitForReply:interrupted");
						Thread.currentThread().interrupt();
						packet.setError(Messages.getString("SwvManager.3")); //$NON-NLS-1$
						break;
					} catch (SwvException e) {
						packet.setError(e.getMessage());
						break;
					}
				}
			}
			return packet.completed();
		}

		/**
		 * SWVPacketSequencer controls the setting of sequence numbers for packets
		 */
		public class SwvPacketSequencer {
			private int sequence = 0;

			/**
			 * @return The next sequence number in the transaction
			 */
			public synchronized int next() {
				// Cycles 0..127; after 127 the next value is 0.
				if (sequence >= MAX_SEQUENCE) {
					sequence = 0;
				}
				return sequence++;
			}
		}
	}

	/**
	 * A new notifier is made per notification, so these fields hold one round's state for run().
	 */
	class SwvPacketNotifier implements ISafeRunnable {
		private ISwvPacketListener fListener;
		private int type;
		private SwvPacket packet;

		@Override
		public void handleException(Throwable e) {
			DebugPlugin.log(e);
		}

		public void notifySnoop(int type, SwvPacket packet) {
			this.type = type;
			this.packet = packet;
			// A snapshot, so listeners added or removed during the loop do not affect this round.
			Object[] listeners = listenerList.getListeners();
			for (int i = 0; i < listeners.length; ++i) {
				fListener = (ISwvPacketListener) listeners[i];
				// A listener that throws is logged through handleException, and the remaining
				// listeners are still called.
				SafeRunner.run(this);
			}
			fListener = null;
			this.type = 0;
			this.packet = null;
		}

		@Override
		public void run() throws Exception {
			fListener.snoopPacket(type, packet);
		}
	}
}
