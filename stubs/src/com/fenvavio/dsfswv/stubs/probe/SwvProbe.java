/* Stand-in for the SWV probe behind the maker's stub server (no such probe is to be had): a client that connects
 * to the SwvPacketServer's port on the loopback address and answers each SWV request packet with the reply layout
 * the plug-in's packet classes decode, computed from the request and a small simulated target (SimTarget). */
package com.fenvavio.dsfswv.stubs.probe;

import com.fenvavio.dsfswv.stubs.cdt.ElfSymbolTable.Symbol;
import com.fenvavio.dsfswv.stubs.probe.SimTarget.EventLog;
import com.fenvavio.dsfswv.stubs.probe.SimTarget.HostString;
import com.fenvavio.dsfswv.stubs.probe.SimTarget.Row;
import com.fenvavio.dsfswv.stubs.probe.SimTarget.Run;
import com.fenvavio.dsfswv.stubs.probe.SimTarget.Source;
import com.fenvavio.dsfswv.stubs.probe.SimTarget.Stat;
import com.fenvavio.dsfswv.stubs.probe.SimTarget.Unit;
import com.fenvavio.dsfswv.stubs.probe.SimTarget.Watch;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;

/**
 * Packets have a 4-byte header (command, sequence, 16-bit little-endian payload length). A reply
 * echoes the request's command and sequence; command 0 (NAK) carries a message instead.
 */
public class SwvProbe
{
	private static final int NAK = 0x00;
	private static final int TERMINATE = 0x0F;
	private static final int MAX_PAYLOAD = 0xFFFF;
	/** The client keeps at most this many trace elements per window. */
	private static final int MAX_WINDOW = 1024;
	/** A NAK payload is padded to this size, since most decoders read their fields even from a NAK. */
	private static final int NAK_MIN_PAYLOAD = 32;

	private final int port;
	private final SimTarget target = new SimTarget();
	private Socket socket;

	public SwvProbe(int port)
	{
		this.port = port;
	}

	/**
	 * @return the probe's licence capability: always 'r', no licence
	 */
	public static char getLicenseInfo()
	{
		return 'r';
	}

	/**
	 * Connects to the packet server and starts answering on a daemon thread.
	 *
	 * @throws UncheckedIOException when the server cannot be reached
	 */
	public void start()
	{
		Socket s;
		try
		{
			s = new Socket(InetAddress.getLoopbackAddress(), port);
		} catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
		socket = s;
		Thread thread = new Thread(() -> serve(s), "SWV probe"); //$NON-NLS-1$
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Closes the connection.
	 */
	public void stop()
	{
		try
		{
			if (socket != null)
			{
				socket.close();
			}
		} catch (IOException e)
		{
			// already closed
		}
	}

	private void serve(Socket s)
	{
		try (s)
		{
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			OutputStream out = s.getOutputStream();
			byte[] header = new byte[4];
			while (true)
			{
				in.readFully(header);
				byte[] payload = new byte[(header[2] & 0xff) | (header[3] & 0xff) << 8];
				in.readFully(payload);
				out.write(answer(header[0] & 0xff, header[1], payload));
				out.flush();
				if (header[0] == TERMINATE)
				{
					return;
				}
			}
		} catch (IOException e)
		{
			// The link was closed.
		}
	}

	/**
	 * @return the reply packet to one request
	 */
	byte[] answer(int cmd, byte seq, byte[] payload)
	{
		Reply r = new Reply();
		String nak;
		try
		{
			target.advance();
			nak = handle(cmd, ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN), r);
		} catch (BufferUnderflowException | IllegalArgumentException e)
		{
			nak = "request too short"; //$NON-NLS-1$
		}
		if (nak != null)
		{
			r = new Reply();
			r.str("SWV Error: " + nak); //$NON-NLS-1$
			r.zeros(Math.max(0, NAK_MIN_PAYLOAD - r.size()));
			cmd = NAK;
		}
		byte[] packet = r.out.toByteArray();
		int length = packet.length - 4;
		packet[0] = (byte) cmd;
		packet[1] = seq;
		packet[2] = (byte) length;
		packet[3] = (byte) (length >> 8);
		return packet;
	}

	/**
	 * Writes the reply payload of one request.
	 *
	 * @return null, or the message of a NAK
	 */
	private String handle(int cmd, ByteBuffer q, Reply r)
	{
		SimTarget t = target;
		switch (cmd)
		{
		case 0x01: // InitializationRequest: 11-character text, 5-character baud text
			r.bytes("SWVSIM v1.02000k".getBytes()); //$NON-NLS-1$
			return null;
		case 0x03: // RequestBaudRateAndConnect: fn 1 set clock, 2 get baud, 3 get baud and clock
		{
			int fn = q.get();
			int boardClock = q.getInt();
			if (fn < 1 || fn > 3)
			{
				return "bad function " + fn; //$NON-NLS-1$
			}
			if (fn == 1 && boardClock > 0)
			{
				t.clock = boardClock;
			}
			int preScaler = (int) ((t.clock + 1999999L) / 2000000 - 1);
			r.u8(0).u32(t.clock / (preScaler + 1)).u32(t.clock / 64).u32(preScaler);
			r.u32(fn == 3 ? SimTarget.CORE_CLOCK : t.clock).u8(0);
			return null;
		}
		case 0x04: // ListPCSampleRates for a core clock
		{
			int clock = q.getInt();
			int[] dividers = clock > 0 ? new int[] { 64, 128, 256, 512, 1024, 2048, 4096, 8192, 16384 } : new int[0];
			r.u8(dividers.length);
			for (int d : dividers)
			{
				r.u32(clock / d);
			}
			return null;
		}
		case 0x05: // RequestBadPacketCount: incidents, overflowed, delayed, close to full, packets, overflow packets
			r.u32(0).u8(0).u8(0).u8(0).u32(0).u32(0);
			return null;
		case 0x08: // LoadELFSymbols: fn 0 current, 1 load, 2 unload
		{
			int fn = q.get();
			q.get();
			q.position(q.position() + 3);
			String path = str(q);
			int count = t.symbols.size();
			boolean success = true;
			if (fn == 1)
			{
				success = t.loadElf(path);
				count = success ? t.symbols.size() : 0;
			} else if (fn == 2)
			{
				t.unloadElf();
			} else if (fn != 0)
			{
				return "bad function " + fn; //$NON-NLS-1$
			}
			r.u8(success ? 1 : 0).u32(count).zeros(4).str(success && fn != 2 ? t.elfFile : path);
			return null;
		}
		case 0x09: // ResetSWVStatistics
			return null;
		case 0x0A: // ResetProfile
			t.resetProfile();
			return null;
		case 0x0B: // ResetIntStatistics
			t.resetIntStats();
			return null;
		case 0x0D: // ResetHostStrings
			t.resetHostStrings();
			return null;
		case TERMINATE: // TerminateConnection: the link is closed after this reply
			return null;
		case 0x11: // ConfigurePCSample: state, rate, cpi
		{
			int state = q.get();
			int rate = q.getInt();
			int withCpi = q.get();
			if (state != 0 && rate <= 0)
			{
				return "bad sample rate " + rate; //$NON-NLS-1$
			}
			t.setProfile(state != 0, rate, withCpi != 0, true);
			r.u8(state);
			if (state != 0)
			{
				r.u32(rate).u8(withCpi);
			}
			return null;
		}
		case 0x12: // ConfigureIntSample: enable, overhead counts, sleep counts
			t.intSampleOn = q.get() != 0;
			r.u8(t.intSampleOn ? 1 : 0);
			return null;
		case 0x13: // ConfigureTS: echoed
			r.u8(q.get()).u8(q.get()).u8(q.get());
			return null;
		case 0x14: // ConfigureWatchpointForTrace: fn 0 release, 1 set, 2 query
			return comparator(q, r);
		case 0x18: // ConfigureProfile
		case 0x19: // ConfigureIntStatistics
		{
			int enabled = q.get();
			int period = q.getInt();
			byte cumulative = q.get();
			byte option = q.get();
			byte collection = q.get();
			if (cmd == 0x18)
			{
				t.setProfile(enabled != 0, 0, false, false);
				t.coverage = option;
			} else
			{
				t.intStatsOn = enabled != 0;
			}
			r.u8(enabled);
			if (enabled != 0)
			{
				r.u32(period).u8(cumulative).u8(option).u8(collection);
			}
			return null;
		}
		case 0x1A: // ConfigureIntTrace
		case 0x1C: // ConfigureRTOS
			return configureLog(cmd == 0x1A ? t.intLog : t.osLog, cmd == 0x1A ? t.interruptNames() : SimTarget.TASK_NAMES, q, r);
		case 0x1B: // ConfigureHostStringsTrace: fn 1 on, 0 off
		case 0x1E: // ConfigureWatchTrace: fn 1 on, 0 off, 4 reset
		{
			int fn = q.get();
			q.position(13);
			int n = q.getInt();
			int state = q.get();
			boolean hs = cmd == 0x1B;
			if (fn == 4 && !hs)
			{
				t.watches.clear();
			} else if (fn == 0 || fn == 1)
			{
				int size = n > 0 ? n : SimTarget.DEFAULT_CAPTURE;
				if (hs)
				{
					t.hostStringsOn = fn == 1;
					t.hostStringsSize = fn == 1 ? size : t.hostStringsSize;
				} else
				{
					t.watchOn = fn == 1;
					t.watchSize = fn == 1 ? size : t.watchSize;
				}
			} else
			{
				return "bad function " + fn; //$NON-NLS-1$
			}
			boolean on = hs ? t.hostStringsOn : t.watchOn;
			r.u8(on ? 1 : 0);
			if (on)
			{
				r.u32(hs ? t.itmMap : t.unitMask()).u32(0).u32(0).u32(hs ? t.hostStringsSize : t.watchSize).u8(state);
			}
			return null;
		}
		case 0x1D: // LoadHostStringsXML: fn 0 current, 1 load, 3 unload all
		{
			int fn = q.get();
			int rules = 0;
			if (fn == 1)
			{
				rules = q.get();
				q.position(9);
				String file = str(q);
				String id = str(q);
				t.unloadHostStrings();
				t.loadHostStrings(file, id);
			} else if (fn == 3)
			{
				t.unloadHostStrings();
			} else if (fn != 0)
			{
				return "bad function " + fn; //$NON-NLS-1$
			}
			boolean loaded = t.hostStringsFile != null;
			r.u8(loaded ? 1 : 0).u8(rules).zeros(7).u32(t.itmMap).u32(0).u32(0);
			if (loaded)
			{
				r.str(t.hostStringsFile).str(t.toHostId);
			}
			return null;
		}
		case 0x22: // RequestProfile
			profile(r);
			return null;
		case 0x23: // RequestIntStatistics
			intStatistics(r);
			return null;
		case 0x24: // RequestIntTraceLog
		case 0x26: // RequestRTOSTrace
			return traceLog(cmd == 0x24 ? t.intLog : t.osLog, cmd == 0x24, q, r);
		case 0x25: // RequestHostStrings: type 0 count only, 1 all
			return hostStrings(q.get(), r);
		case 0x27: // RequestWatchpointTraceLog: 1 all, 3 window by elements
			return watchTrace(q, r);
		case 0x2C: // FindSymbolsByAddress
		case 0x2D: // FindSymbolsByName (exact names)
		{
			q.get();
			int max = q.getShort() & 0xffff;
			int n = q.get() & 0xff;
			int count = 0;
			r.u8(0).zeros(3);
			for (int i = 0; i < n && (max == 0 || count < max); i++)
			{
				long address = cmd == 0x2C ? q.getInt() & 0xffffffffL : 0;
				String name = cmd == 0x2D ? str(q) : null;
				for (Symbol s : t.symbols)
				{
					if (cmd == 0x2D ? s.name.equals(name) : address >= s.address && address < s.address + Math.max(1, s.size))
					{
						r.u16(s.function ? 0x0001 : 0x0200).u32(s.address).u16((int) Math.min(s.size, 0xffff)).str(s.name);
						count++;
						break;
					}
				}
			}
			r.set(0, count);
			return null;
		}
		case 0x31: // ReadMemory: mode, address, item size, count
		{
			q.get();
			long address = q.getInt() & 0xffffffffL;
			int size = q.get();
			int count = q.getShort() & 0xffff;
			byte[] data = size == 1 || size == 2 || size == 4 ? t.read(address, Math.min(size * count, MAX_PAYLOAD - 3)) : null;
			if (data == null)
			{
				r.u8(1).u8(0).str(String.format("Cannot read %d x %d bytes at 0x%08x", count, size, address)); //$NON-NLS-1$
			} else
			{
				r.u8(0).u16(data.length / size).bytes(data);
			}
			return null;
		}
		case 0x32: // WriteMemory: mode, address, item size, count, data
		{
			q.get();
			long address = q.getInt() & 0xffffffffL;
			int size = q.get();
			int count = q.getShort() & 0xffff;
			if ((size != 1 && size != 2 && size != 4) || q.remaining() < size * count)
			{
				r.u8(1).str(String.format("Cannot write %d x %d bytes at 0x%08x", count, size, address)); //$NON-NLS-1$
				return null;
			}
			byte[] data = new byte[size * count];
			q.get(data);
			t.write(address, data);
			r.u8(0);
			return null;
		}
		default:
			return String.format("unknown command 0x%02x", cmd); //$NON-NLS-1$
		}
	}

	private String comparator(ByteBuffer q, Reply r)
	{
		int fn = q.get();
		int unit = q.get();
		byte sizeCode = q.get();
		byte traceType = q.get();
		long address = q.getInt() & 0xffffffffL;
		int mask = q.getInt();
		byte access = q.get();
		Unit[] units = target.units;
		if (unit < 0 || unit >= units.length)
		{
			return "no comparator " + unit; //$NON-NLS-1$
		}
		if (fn == 0)
		{
			units[unit] = null;
		} else if (fn == 1)
		{
			int size = sizeCode == 'B' ? 1 : sizeCode == 'H' ? 2 : sizeCode == 'W' ? 4 : 0;
			if (units[unit] != null)
			{
				return "comparator " + unit + " in use"; //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (size == 0 || "RWB".indexOf(access) < 0) //$NON-NLS-1$
			{
				return "bad comparator settings"; //$NON-NLS-1$
			}
			units[unit] = new Unit(address, size, sizeCode, traceType, mask, access);
		} else if (fn != 2)
		{
			return "bad function " + fn; //$NON-NLS-1$
		}
		Unit u = units[unit];
		r.u8(u == null ? 0 : 1);
		if (u != null)
		{
			r.u8(1).u8(u.sizeCode()).u8(u.traceType()).u32(u.address()).u32(u.mask()).u8(u.access());
		}
		return null;
	}

	/** 0x1A/0x1C: code 1 configures (size, clears the log), 3 starts (and lists the names), 4 restarts empty, 0 stops. */
	private String configureLog(EventLog log, String[] names, ByteBuffer q, Reply r)
	{
		int code = q.get();
		byte[] mask = new byte[12];
		q.get(mask);
		int size = q.getInt();
		int collection = q.get();
		switch (code)
		{
		case 0:
			log.running = false;
			break;
		case 1:
			log.runs.clear();
			log.size = size > 0 ? size : log.size;
			break;
		case 3:
			log.running = true;
			break;
		case 4:
			log.runs.clear();
			log.running = true;
			break;
		default:
			return "bad trace code " + code; //$NON-NLS-1$
		}
		r.u8(code).bytes(mask).u32(log.size).u8(collection);
		if (code == 3)
		{
			r.u8(names.length);
			for (String name : names)
			{
				r.str(name);
			}
		}
		return null;
	}

	private String traceLog(EventLog log, boolean interrupts, ByteBuffer q, Reply r)
	{
		int sub = q.get();
		int n = log.runs.size();
		int[] pos = log.positions();
		int evLog = pos[n];
		int first = 0;
		int end = 0;
		switch (sub)
		{
		case 0: // AVAILABLE
			break;
		case 2: // TIME_WINDOW
		{
			double from = q.getDouble();
			double until = q.getDouble();
			while (first < n && log.runs.get(first).ts() + log.runs.get(first).dur() < from)
			{
				first++;
			}
			for (end = first; end < n && log.runs.get(end).ts() <= until; end++)
			{
				// counting
			}
			break;
		}
		case 3: // COUNT_WINDOW: first and last index
			first = Math.min(Math.max(q.getInt(), 0), n);
			end = Math.max(first, Math.min(q.getInt() + 1, n));
			break;
		case 4: // EVLOG_WINDOW: first position and total positions
		{
			int from = q.getInt();
			int until = q.getInt();
			while (first + 1 < n && pos[first + 1] <= from)
			{
				first++;
			}
			for (end = first; end < n && pos[end] <= until; end++)
			{
				// counting
			}
			break;
		}
		case 8: // SWITCH_EV_LOG: mode 0 event, 1 log; the position of an element in the new mode
		{
			log.logMode = q.getInt() != 0;
			int index = q.getInt();
			pos = log.positions();
			evLog = pos[Math.min(Math.max(index, 0), n)];
			break;
		}
		default:
			return "bad trace request " + sub; //$NON-NLS-1$
		}
		byte[] info = new byte[16];
		for (Run run : log.runs)
		{
			info[run.src().num / 4] |= 2 << (2 * (run.src().num % 4));
		}
		r.u32(n).u32(evLog).f64(n > 0 ? log.runs.get(0).ts() : 0);
		r.f64(n > 0 ? log.runs.get(n - 1).ts() + log.runs.get(n - 1).dur() : 0).bytes(info);
		if (sub != 0 && sub != 8)
		{
			int count = Math.min(end - first, MAX_WINDOW);
			r.u16(count).u32(first).u32(pos[first]).u8(count == end - first ? 1 : 0).u8(0);
			for (Run run : log.runs.subList(first, first + count))
			{
				// trans: enter, exit and return to level 0, as the simulated sources never nest
				r.f64(run.ts()).u8(run.src().num).u8(7);
				if (interrupts)
				{
					r.u16((int) run.dur());
				} else
				{
					r.u32(run.dur());
				}
			}
		}
		return null;
	}

	private void profile(Reply r)
	{
		SimTarget t = target;
		r.u8(1).u8(0).u8(t.coverage).u8(0);
		// the one data group
		r.u8(0).u16(0).u8(t.cpi ? 56 : 0).u8(0).u32(t.unknownCount).u32(t.unknownAddress).f64(t.now);
		if (t.cpi)
		{
			// counters 1..7, simulated as fixed shares of the core cycles spent while profiling
			double cycles = t.profileNs * (double) t.clock / 1e9;
			for (double share : new double[] { 1, 0.05, 0.02, 0.25, 0.04, 0.01, 0.6 })
			{
				r.f64(Math.floor(cycles * share));
			}
		}
		int rows = 0;
		for (Map.Entry<Symbol, Row> e : t.profile.entrySet())
		{
			Symbol f = e.getKey();
			Row row = e.getValue();
			int mark = r.size();
			r.u32(row.id).str(f.name).u32(f.address).u32(f.address + f.size).u32(row.samples);
			r.f64(row.firstIn).f64(row.lastIn).f64(row.sepTime);
			if (t.coverage > 0)
			{
				r.u16(row.bitmap.length).bytes(row.bitmap);
			}
			if (r.size() > MAX_PAYLOAD)
			{
				r.truncate(mark);
				r.set(8, 0x40); // overrun
				break;
			}
			rows++;
		}
		r.set(5, rows).set(6, rows >> 8);
	}

	private void intStatistics(Reply r)
	{
		SimTarget t = target;
		// flags 2: the overhead block without the pre-emption block
		r.u8(1).u8(0).u8(2).u8(16);
		long runs = 0;
		long timeIn = 0;
		for (Stat s : t.stats.values())
		{
			runs += s.count;
			timeIn += s.timeIn;
		}
		double overhead = runs * 24 * 1e9 / t.clock;
		r.u8(0).u16(t.stats.size()).u8(1).u8(0).f64(t.now).f64(overhead).f64(Math.max(0, t.statsNs - timeIn - overhead));
		for (Source src : t.interrupts)
		{
			Stat s = t.stats.get(src);
			if (s != null)
			{
				r.u8(src.num).str(src.name).u32(s.count).f64(s.timeIn).f64(s.minIn).f64(s.maxIn);
				r.f64(s.minBetween).f64(s.maxBetween).f64(s.totalBetween).f64(s.lastRun).f64(s.firstRun);
			}
		}
	}

	private String hostStrings(int type, Reply r)
	{
		SimTarget t = target;
		if (type != 0 && type != 1)
		{
			return "bad host strings request " + type; //$NON-NLS-1$
		}
		boolean any = !t.strings.isEmpty();
		r.u32(t.strings.size()).f64(any ? t.strings.getFirst().time() : 0).f64(any ? t.strings.getLast().time() : 0);
		if (type == 1)
		{
			r.u32(0).u32(0).u8(1).zeros(3);
			int count = 0;
			for (HostString s : t.strings)
			{
				int mark = r.size();
				r.f64(s.time()).u8(0).u8(0).u8(s.reg()).u8(s.index()).str(s.text());
				if (r.size() > MAX_PAYLOAD)
				{
					r.truncate(mark);
					r.set(28, 0); // not all returned
					break;
				}
				count++;
			}
			r.set(20, count).set(21, count >> 8).set(22, count >> 16);
		}
		return null;
	}

	private String watchTrace(ByteBuffer q, Reply r)
	{
		SimTarget t = target;
		int sub = q.get();
		int n = t.watches.size();
		int from = 0;
		int size = n;
		if (sub == 3)
		{
			from = Math.min(Math.max(q.getInt(), 0), n);
			size = q.getInt();
		} else if (sub != 1)
		{
			return "bad watch trace request " + sub; //$NON-NLS-1$
		}
		int count = Math.max(0, Math.min(Math.min(size, n - from), (MAX_PAYLOAD - 52) / 16));
		boolean any = n > 0;
		// elementsAvailable is the count of this reply, as the client takes it for the item count
		r.u32(count).u32(0).f64(any ? t.watches.getFirst().time() : 0).f64(any ? t.watches.getLast().time() : 0);
		r.u32(t.unitMask()).zeros(12).u16(count).u32(from).u32(0).u8(count == n - from ? 1 : 0).u8(0);
		int i = 0;
		for (Watch w : t.watches)
		{
			if (i++ >= from && i <= from + count)
			{
				r.f64(w.time()).u8(w.mux()).u8(w.size()).u32(w.value()).u16(1);
			}
		}
		return null;
	}

	private static String str(ByteBuffer q)
	{
		int start = q.position();
		while (q.hasRemaining() && q.get() != 0)
		{
			// find the terminator
		}
		int end = q.position() - (q.position() > start && q.get(q.position() - 1) == 0 ? 1 : 0);
		return new String(q.array(), start, end - start);
	}

	/** A reply payload under construction, after 4 bytes left for the header. */
	private static final class Reply
	{
		final ByteArrayOutputStream out = new ByteArrayOutputStream();

		Reply()
		{
			out.write(new byte[4], 0, 4);
		}

		int size()
		{
			return out.size() - 4;
		}

		Reply u8(int v)
		{
			out.write(v);
			return this;
		}

		Reply u16(int v)
		{
			return u8(v).u8(v >> 8);
		}

		Reply u32(long v)
		{
			return u16((int) v).u16((int) (v >> 16));
		}

		Reply f64(double v)
		{
			long bits = Double.doubleToLongBits(v);
			return u32(bits).u32(bits >>> 32);
		}

		Reply str(String s)
		{
			return bytes(s.getBytes()).u8(0);
		}

		Reply bytes(byte[] b)
		{
			out.write(b, 0, b.length);
			return this;
		}

		Reply zeros(int n)
		{
			return bytes(new byte[n]);
		}

		/** Sets a payload byte already written. */
		Reply set(int payloadOffset, int v)
		{
			byte[] b = out.toByteArray();
			b[4 + payloadOffset] = (byte) v;
			out.reset();
			return bytes(b);
		}

		void truncate(int payloadSize)
		{
			byte[] b = out.toByteArray();
			out.reset();
			out.write(b, 0, 4 + payloadSize);
		}
	}
}
