/* Part of the stand-in for the SWV probe (no such probe is to be had): the small simulated target that SwvProbe
 * answers from - core clock, sparse memory, ELF symbols, periodic interrupts and OS tasks, PC samples, host strings
 * and data-trace comparators, all driven by a clock that advances only while some collection is on. */
package com.fenvavio.dsfswv.stubs.probe;

import com.fenvavio.dsfswv.stubs.cdt.ElfSymbolTable;
import com.fenvavio.dsfswv.stubs.cdt.ElfSymbolTable.Symbol;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

/**
 * State of the simulated target. Times are nanoseconds of simulated time ({@link #now}). Only the
 * probe's reader thread uses it.
 */
final class SimTarget
{
	/** The core clock that "detect" reports. */
	static final int CORE_CLOCK = 72000000;
	static final long MS = 1000000L;
	static final long HOST_STRING_PERIOD = 100 * MS;
	static final long WATCH_PERIOD = 50 * MS;
	static final int DEFAULT_CAPTURE = 1024;
	static final String[] TASK_NAMES = { "Idle", "Task1", "Task2", "Task3" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	/** A host-string parameter such as "%[h]04x": packing tag, flags and width, conversion. */
	private static final Pattern PARAMETER = Pattern.compile("%\\[[bhw](?:\\+1)?\\]([-#0 +]*\\d*)([diouxXc])"); //$NON-NLS-1$

	/** Something that runs periodically: an interrupt handler or an OS task. */
	static final class Source
	{
		final int num;
		String name;
		final long period;
		final long offset;
		final long duration;

		Source(int num, String name, long period, long offset, long duration)
		{
			this.num = num;
			this.name = name;
			this.period = period;
			this.offset = offset;
			this.duration = duration;
		}
	}

	/** One run of a source: start time, source, duration. */
	record Run(long ts, Source src, long dur) {}

	/** An interrupt-trace or OS-event log. */
	static final class EventLog
	{
		final Source[] sources;
		final List<Run> runs = new ArrayList<>();
		int size = DEFAULT_CAPTURE;
		boolean running;
		boolean logMode;

		EventLog(Source[] sources)
		{
			this.sources = sources;
		}

		/**
		 * @return the event (or, in log mode, logarithmic) position of each run, and the total at
		 *         index runs.size(), computed as the client computes them
		 */
		int[] positions()
		{
			int n = runs.size();
			int[] pos = new int[n + 1];
			int p = 0;
			for (int i = 0; i < n; i++)
			{
				Run r = runs.get(i);
				if (logMode && i > 0)
				{
					p += logOf(r.ts - runs.get(i - 1).ts);
				}
				pos[i] = p;
				p += logMode ? logOf(r.dur) : 2;
			}
			pos[n] = p;
			return pos;
		}
	}

	static final class Stat
	{
		int count;
		long timeIn, minIn, maxIn, minBetween, maxBetween, totalBetween, lastRun, firstRun;
	}

	static final class Row
	{
		final int id;
		final byte[] bitmap;
		long samples, firstIn, lastIn, sepTime;

		Row(int id, int bitmapBytes)
		{
			this.id = id;
			this.bitmap = new byte[bitmapBytes];
		}
	}

	record HostFormat(int reg, int index, String packing, String format) {}

	record HostString(long time, int reg, int index, String text) {}

	/** A data-trace comparator. */
	record Unit(long address, int size, byte sizeCode, byte traceType, int mask, byte access) {}

	record Watch(long time, int mux, int size, int value) {}

	int clock = CORE_CLOCK;
	long now;
	private long lastNano = System.nanoTime();

	String elfFile = ""; //$NON-NLS-1$
	List<Symbol> symbols = new ArrayList<>();
	/** FUNC symbols with a size, one per address, by address; cumEnd[i] = sum of their sizes up to i. */
	Symbol[] functions = new Symbol[0];
	private long[] cumEnd = new long[0];
	final Map<Long, Byte> memory = new HashMap<>();

	final Source[] interrupts = { new Source(15, "SysTick", MS, MS / 10, 2000), //$NON-NLS-1$
			new Source(16, "Timer", 5 * MS / 2, 4 * MS / 10, 8000), //$NON-NLS-1$
			new Source(17, "UART", 7 * MS, 65 * MS / 100, 20000) }; //$NON-NLS-1$
	final Source[] tasks = { new Source(1, TASK_NAMES[1], 10 * MS, MS, 2 * MS),
			new Source(2, TASK_NAMES[2], 20 * MS, 5 * MS, 2 * MS),
			new Source(3, TASK_NAMES[3], 50 * MS, 85 * MS / 10, MS) };
	final EventLog intLog = new EventLog(interrupts);
	final EventLog osLog = new EventLog(tasks);
	boolean intStatsOn, intSampleOn;
	long statsNs;
	final Map<Source, Stat> stats = new HashMap<>();

	boolean profileOn, cpi;
	int sampleRate, coverage;
	private double nextSample;
	long profileNs;
	final Map<Symbol, Row> profile = new LinkedHashMap<>();
	int unknownCount, unknownAddress;
	private Random random = new Random(1);

	boolean hostStringsOn;
	int hostStringsSize = DEFAULT_CAPTURE;
	String hostStringsFile, toHostId;
	int itmMap;
	List<HostFormat> formats = new ArrayList<>();
	final Deque<HostString> strings = new ArrayDeque<>();
	private int emitted;

	boolean watchOn;
	int watchSize = DEFAULT_CAPTURE;
	final Unit[] units = new Unit[4];
	final Deque<Watch> watches = new ArrayDeque<>();

	static int logOf(double value)
	{
		return value == 0 ? 0 : (int) (Math.log10(value) + 0.5);
	}

	boolean profiling()
	{
		return profileOn && sampleRate > 0;
	}

	boolean statsCollecting()
	{
		return intStatsOn && intSampleOn;
	}

	/**
	 * Moves the simulated clock on by the real time passed, if some collection was on, and
	 * produces what happened meanwhile. Called before each request is handled.
	 */
	void advance()
	{
		long nano = System.nanoTime();
		long from = now;
		if (profiling() || statsCollecting() || intLog.running && intSampleOn || osLog.running || hostStringsOn || watchOn)
		{
			now += nano - lastNano;
		}
		lastNano = nano;
		if (now == from)
		{
			return;
		}
		for (Run r : statsCollecting() || intLog.running && intSampleOn ? runs(interrupts, from, now) : List.<Run> of())
		{
			if (statsCollecting())
			{
				stat(r);
			}
			if (intLog.running && intSampleOn && intLog.runs.size() < intLog.size)
			{
				intLog.runs.add(r);
			}
		}
		if (statsCollecting())
		{
			statsNs += now - from;
		}
		if (osLog.running)
		{
			for (Run r : runs(tasks, from, now))
			{
				if (osLog.runs.size() < osLog.size)
				{
					osLog.runs.add(r);
				}
			}
		}
		if (profiling())
		{
			profileNs += now - from;
			for (; nextSample <= now; nextSample += 1e9 / sampleRate)
			{
				sample((long) nextSample);
			}
		}
		for (long k = firstTick(from, 0, HOST_STRING_PERIOD); hostStringsOn && !formats.isEmpty() && k * HOST_STRING_PERIOD <= now; k++)
		{
			emitHostString(k * HOST_STRING_PERIOD);
		}
		for (long k = firstTick(from, 0, WATCH_PERIOD); watchOn && k * WATCH_PERIOD <= now; k++)
		{
			watchTick(k * WATCH_PERIOD);
		}
	}

	/** @return the first k with offset + k * period later than from */
	private static long firstTick(long from, long offset, long period)
	{
		return from < offset ? 0 : (from - offset) / period + 1;
	}

	private static List<Run> runs(Source[] sources, long from, long to)
	{
		List<Run> list = new ArrayList<>();
		for (Source s : sources)
		{
			for (long k = firstTick(from, s.offset, s.period); s.offset + k * s.period <= to; k++)
			{
				list.add(new Run(s.offset + k * s.period, s, s.duration + (k % 5) * s.duration / 10));
			}
		}
		list.sort(Comparator.comparingLong(Run::ts));
		return list;
	}

	private void stat(Run r)
	{
		Stat s = stats.computeIfAbsent(r.src, k -> new Stat());
		if (s.count == 0)
		{
			s.firstRun = r.ts;
			s.minIn = r.dur;
		} else
		{
			long between = r.ts - s.lastRun;
			s.minBetween = s.count == 1 ? between : Math.min(s.minBetween, between);
			s.maxBetween = Math.max(s.maxBetween, between);
			s.totalBetween += between;
		}
		s.count++;
		s.timeIn += r.dur;
		s.minIn = Math.min(s.minIn, r.dur);
		s.maxIn = Math.max(s.maxIn, r.dur);
		s.lastRun = r.ts;
	}

	void resetIntStats()
	{
		stats.clear();
		statsNs = 0;
	}

	/** Turns PC sampling or the profile on or off; sampling starts one period after it is turned on. */
	void setProfile(boolean on, int rate, boolean withCpi, boolean sampleCommand)
	{
		boolean was = profiling();
		if (sampleCommand)
		{
			sampleRate = on ? rate : 0;
			cpi = on && withCpi;
		} else
		{
			profileOn = on;
		}
		if (!was && profiling())
		{
			nextSample = now + 1e9 / sampleRate;
		}
	}

	private void sample(long t)
	{
		if (functions.length == 0)
		{
			unknownCount++;
			unknownAddress = 0x08000000 + 2 * random.nextInt(0x800);
			return;
		}
		long offset = random.nextLong(cumEnd[cumEnd.length - 1]);
		int i = Arrays.binarySearch(cumEnd, offset);
		i = i >= 0 ? i + 1 : -i - 1;
		Symbol f = functions[i];
		int halfword = (int) ((offset - (i == 0 ? 0 : cumEnd[i - 1])) / 2);
		final int id = i;
		Row row = profile.computeIfAbsent(f, k -> new Row(id, (halfwords(f) + 7) / 8));
		if (row.samples++ == 0)
		{
			row.firstIn = t;
		} else
		{
			row.sepTime += t - row.lastIn;
		}
		row.lastIn = t;
		row.bitmap[halfword >> 3] |= 1 << (halfword & 7);
	}

	static int halfwords(Symbol f)
	{
		return (int) Math.max(1, f.size / 2);
	}

	void resetProfile()
	{
		profile.clear();
		unknownCount = 0;
		unknownAddress = 0;
		profileNs = 0;
		random = new Random(1);
	}

	/**
	 * Loads the symbols of an ELF file and takes handler names for the simulated interrupts from
	 * it.
	 *
	 * @return false when the file cannot be read
	 */
	boolean loadElf(String path)
	{
		List<Symbol> list;
		try
		{
			list = ElfSymbolTable.read(path);
		} catch (Exception e)
		{
			return false;
		}
		elfFile = path;
		symbols = list;
		List<Symbol> fns = new ArrayList<>();
		for (Symbol s : list)
		{
			if (s.function && s.size > 0)
			{
				fns.add(s);
			}
		}
		fns.sort(Comparator.comparingLong((Symbol s) -> s.address).thenComparing(s -> s.name));
		List<Symbol> unique = new ArrayList<>();
		for (Symbol s : fns)
		{
			if (unique.isEmpty() || unique.get(unique.size() - 1).address != s.address)
			{
				unique.add(s);
			}
		}
		functions = unique.toArray(new Symbol[0]);
		cumEnd = new long[functions.length];
		for (int i = 0; i < functions.length; i++)
		{
			cumEnd[i] = (i == 0 ? 0 : cumEnd[i - 1]) + functions[i].size;
		}
		List<String> handlers = list.stream().filter(s -> s.function).map(s -> s.name)
				.filter(n -> n.endsWith("IRQHandler") || n.endsWith("_Handler")).distinct().sorted().toList(); //$NON-NLS-1$ //$NON-NLS-2$
		List<String> irqs = handlers.stream().filter(n -> n.endsWith("IRQHandler")).toList(); //$NON-NLS-1$
		interrupts[0].name = handlers.contains("SysTick_Handler") ? "SysTick_Handler" : "SysTick"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		interrupts[1].name = irqs.size() > 0 ? irqs.get(0) : "Timer"; //$NON-NLS-1$
		interrupts[2].name = irqs.size() > 1 ? irqs.get(1) : "UART"; //$NON-NLS-1$
		resetProfile();
		return true;
	}

	void unloadElf()
	{
		elfFile = ""; //$NON-NLS-1$
		symbols = new ArrayList<>();
		functions = new Symbol[0];
		cumEnd = new long[0];
		resetProfile();
	}

	/** @return the interrupt names by interrupt number, "Thread" for number 0 */
	String[] interruptNames()
	{
		String[] names = new String[interrupts[interrupts.length - 1].num + 1];
		Arrays.fill(names, ""); //$NON-NLS-1$
		names[0] = "Thread"; //$NON-NLS-1$
		for (Source s : interrupts)
		{
			names[s.num] = s.name;
		}
		return names;
	}

	/**
	 * Reads target memory: written bytes as written, other bytes inside a loaded symbol as 0.
	 *
	 * @return null when a byte is neither written nor inside a symbol
	 */
	byte[] read(long address, int length)
	{
		byte[] data = new byte[length];
		for (int i = 0; i < length; i++)
		{
			long a = (address + i) & 0xffffffffL;
			Byte b = memory.get(a);
			if (b != null)
			{
				data[i] = b;
			} else if (!inSymbol(a))
			{
				return null;
			}
		}
		return data;
	}

	private boolean inSymbol(long a)
	{
		for (Symbol s : symbols)
		{
			if (a >= s.address && a < s.address + s.size)
			{
				return true;
			}
		}
		return false;
	}

	/** Writes target memory; a write that touches a traced comparator while data trace is on is traced. */
	void write(long address, byte[] data)
	{
		store(address, data);
		for (int i = 0; watchOn && i < units.length; i++)
		{
			Unit u = units[i];
			if (u != null && u.access != 'R' && address < u.address + u.size && address + data.length > u.address)
			{
				addWatch(now, i | 0x30, u);
			}
		}
	}

	private void store(long address, byte[] data)
	{
		for (int i = 0; i < data.length; i++)
		{
			memory.put((address + i) & 0xffffffffL, data[i]);
		}
	}

	private int value(Unit u)
	{
		int v = 0;
		for (int i = 0; i < u.size; i++)
		{
			Byte b = memory.get((u.address + i) & 0xffffffffL);
			v |= (b == null ? 0 : b & 0xff) << (8 * i);
		}
		return v;
	}

	private void addWatch(long time, int mux, Unit u)
	{
		watches.addLast(new Watch(time, mux, u.size, value(u)));
		while (watches.size() > watchSize)
		{
			watches.removeFirst();
		}
	}

	/** The simulated program reads a read-only traced variable, or increments a written one. */
	private void watchTick(long time)
	{
		for (int i = 0; i < units.length; i++)
		{
			Unit u = units[i];
			if (u != null && u.access == 'R')
			{
				addWatch(time, i | 0x20, u);
			} else if (u != null)
			{
				int v = value(u) + 1;
				byte[] data = new byte[u.size];
				for (int j = 0; j < u.size; j++)
				{
					data[j] = (byte) (v >> (8 * j));
				}
				store(u.address, data);
				addWatch(time, i | 0x30, u);
			}
		}
	}

	/** @return one bit per comparator in use */
	int unitMask()
	{
		int mask = 0;
		for (int i = 0; i < units.length; i++)
		{
			mask |= units[i] != null ? 1 << i : 0;
		}
		return mask;
	}

	/**
	 * Loads the string formats of a hoststrings.xml file: &lt;toHost&gt; holds
	 * &lt;channelGroup&gt;s, which hold &lt;string name index packing&gt;format&lt;/string&gt;.
	 *
	 * @return false when the file cannot be read
	 */
	boolean loadHostStrings(String path, String id)
	{
		List<HostFormat> list = new ArrayList<>();
		int group = 0;
		try
		{
			DocumentBuilder parser = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			parser.setErrorHandler(new DefaultHandler());
			Element root = parser.parse(new File(path)).getDocumentElement();
			if (!root.getNodeName().equals("toHost")) //$NON-NLS-1$
			{
				return false;
			}
			for (Node g = root.getFirstChild(); g != null; g = g.getNextSibling())
			{
				if (!g.getNodeName().equals("channelGroup")) //$NON-NLS-1$
				{
					continue;
				}
				int position = 0;
				for (Node s = g.getFirstChild(); s != null; s = s.getNextSibling())
				{
					if (s.getNodeName().equals("string")) //$NON-NLS-1$
					{
						Element e = (Element) s;
						int index = e.getAttribute("index").matches("\\d+") ? Integer.parseInt(e.getAttribute("index")) : position; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						list.add(new HostFormat(group, index, e.getAttribute("packing"), e.getTextContent())); //$NON-NLS-1$
						position++;
					}
				}
				group++;
			}
		} catch (Exception e)
		{
			return false;
		}
		formats = list;
		hostStringsFile = path;
		toHostId = id;
		itmMap = (int) ((1L << Math.min(group, 32)) - 1);
		return true;
	}

	void unloadHostStrings()
	{
		formats = new ArrayList<>();
		hostStringsFile = null;
		toHostId = null;
		itmMap = 0;
	}

	void resetHostStrings()
	{
		strings.clear();
		emitted = 0;
	}

	private void emitHostString(long time)
	{
		HostFormat f = formats.get(emitted % formats.size());
		int mask = f.packing.equals("b") ? 0xff : f.packing.equals("h") ? 0xffff : 0xffffff; //$NON-NLS-1$ //$NON-NLS-2$
		strings.addLast(new HostString(time, f.reg, f.index, render(f.format, emitted & mask)));
		emitted++;
		while (strings.size() > hostStringsSize)
		{
			strings.removeFirst();
		}
	}

	/** Formats a host-string format with one parameter value; a format Java cannot use is shown as it stands. */
	static String render(String format, int value)
	{
		Matcher m = PARAMETER.matcher(format);
		StringBuilder sb = new StringBuilder();
		while (m.find())
		{
			String conversion = "diu".contains(m.group(2)) ? "d" : m.group(2); //$NON-NLS-1$ //$NON-NLS-2$
			m.appendReplacement(sb, Matcher.quoteReplacement("%" + m.group(1) + conversion)); //$NON-NLS-1$
		}
		m.appendTail(sb);
		try
		{
			return String.format(Locale.ROOT, sb.toString(), value);
		} catch (IllegalFormatException e)
		{
			return format;
		}
	}
}
