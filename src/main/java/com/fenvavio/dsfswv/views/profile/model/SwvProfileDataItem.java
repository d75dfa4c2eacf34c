/*
 * Models one profiled function: its raw and demangled names, address range, sample counts, timing
 * and a code-coverage bitmap. The integer constants are property IDs shared by format, compareTo,
 * isSortable and getInt, so a table column can be rendered and sorted by a single ID. postFixup
 * turns the raw counters into derived values: coverage percent, share of total samples and time
 * since last. preFixup snapshots the counts, and the next postFixup subtracts that snapshot to
 * give the share for the period in between. Demangling runs an external tool, once per item.
 */
package com.fenvavio.dsfswv.views.profile.model;

import com.fenvavio.dsfswv.model.SwvDataModel;
import com.fenvavio.utils.general.RunCommand;

		public class SwvProfileDataItem extends SwvDataModel
		{
			/**
			 * Property IDs; NONE asks format for a combined summary line.
			 */
			public static final int NONE = -1;
			public static final int NAME = 0;
			public static final int SAMPLES = 1;
			public static final int SAMPLES_PERCENT = 2;
			public static final int PERIOD_SAMPLE_PERCENT = 3;
			public static final int COVERAGE_PERCENT = 4;
			public static final int FIRST_IN_TIME = 5;
			public static final int LAST_IN_TIME = 6;
			public static final int TIME_SINCE_LAST = 7;
			public static final int AVG_SEP_TIME = 8;
			public static final int START_ADDRESS = 9;
			public static final int END_ADDRESS = 10;
			public static final int COVERAGE_BITMAP = 11;
			public static final int FUNCTION_SIZE = 12;
			public String functionName = null;
			/**
			 * Name as captured, and the key for the group's lookup; functionName stays null until
			 * the first postFixup demangles this value.
			 */
			public String rawFunctionName;
			private static final String DEMANGLE_COMMAND = "arm-none-eabi-c++filt";
			private static final String UNKNOWN_NAME = "<unknown>";
			public double firstInTime;
			public double lastInTime;
			public double timeSinceLast = 0.0D;
			public double currentTime;
			public int functionStartAddress;
			public int functionEndAddress;
			/**
			 * Derived in postFixup from the address range, with a minimum of 1, and used as the
			 * coverage denominator.
			 */
			private int functionSizeInHalfwords = 0;
			private int codeCoverageBitCount = 0;
			/**
			 * One bit per halfword, read least significant bit first within each byte.
			 */
			public byte[] coverageBitmap;
			public short coverageBitmapSizeInBytes;
			public int codeCoveragePercent = 0;
			private int functionSamplesPercent = 0;
			public int functionSamples;
			public double sepTime;
			public int functionID;
			/**
			 * Guards demangling and the size computation so that both run only on the first
			 * postFixup.
			 */
			private boolean onceOffFixupsCompleted = false;
			public long totalSamples = 0L;
			/**
			 * period holds the figures for the span since the last preFixup, and previous holds
			 * the counts captured at that preFixup.
			 */
			private SampleStore period = new SampleStore();
			private SampleStore previous = new SampleStore();

			/**
			 * Only NAME through AVG_SEP_TIME sort; the address, bitmap and size IDs return false.
			 */
			public static boolean isSortable(int propertyID)
			{
				boolean isSortable = false;

				switch (propertyID)
				{
				case NAME:
				case SAMPLES:
				case SAMPLES_PERCENT:
				case PERIOD_SAMPLE_PERCENT:
				case COVERAGE_PERCENT:
				case FIRST_IN_TIME:
				case LAST_IN_TIME:
				case TIME_SINCE_LAST:
				case AVG_SEP_TIME:
					isSortable = true;
				}

				return isSortable;
			}

			/**
			 * Operands are reversed (other against this), so ascending sorts by this comparison
			 * put larger values first.
			 */
			public int compareTo(SwvProfileDataItem other, int propertyID)
			{
				int result = 0;

				switch (propertyID)
				{
				case NAME:
					// A null name on the other item compares as equal.
					if (other.functionName != null)
						result = other.functionName.compareTo(this.functionName);
					break;
				case SAMPLES:
					result = other.functionSamples - this.functionSamples;
					break;
				case SAMPLES_PERCENT:
					result = other.functionSamplesPercent - this.functionSamplesPercent;
					break;
				case PERIOD_SAMPLE_PERCENT:
					result = other.period.functionSamplesPercent - this.period.functionSamplesPercent;
					break;
				case COVERAGE_PERCENT:
					result = other.codeCoveragePercent - this.codeCoveragePercent;
					break;
				case FIRST_IN_TIME:
					result = Double.compare(other.firstInTime, this.firstInTime);
					break;
				case LAST_IN_TIME:
					result = Double.compare(other.lastInTime, this.lastInTime);
					break;
				case TIME_SINCE_LAST:
					result = Double.compare(other.timeSinceLast, this.timeSinceLast);
					break;
				case AVG_SEP_TIME:
					// Average separation per sample; with zero samples the double division yields
					// NaN or infinity, which Double.compare still orders.
					double avgThis = this.sepTime / this.functionSamples;
					double avgOther = other.sepTime / other.functionSamples;
					result = Double.compare(avgOther, avgThis);
				}

				return result;
			}

			/**
			 * Counts the set bits across the whole bitmap, then caps the total at
			 * functionSizeInHalfwords so coverage cannot exceed 100%; for example, bytes 0x0F,0x01
			 * give 5, capped to 4 for a 4-halfword function.
			 */
			private int countBitmapBits(byte[] bitmap, int limit)
			{
				int count = 0;
				if (bitmap != null)
				{
					for (int ii = 0; ii < bitmap.length; ++ii)
					{
						// The byte is sign-extended into b, but only the low 8 bits are tested, so
						// a negative byte still counts correctly.
						int b = bitmap[ii];
						for (int jj = 0; jj < 8; ++jj)
						{
							count += (b & 0x1);
							b >>= 1;
						}
					}
				}
				return Math.min(count, this.functionSizeInHalfwords);
			}

			/**
			 * Renders bits as '0' and '1' characters, LSB first within each byte, and stops after
			 * limit bits; for example, byte 0x05 with limit 4 gives "1010".
			 */
			private String formatBitmapBits(byte[] bitmap, int limit)
			{
				StringBuilder builder = new StringBuilder();
				if (bitmap != null)
				{
					for (int ii = 0; ii < bitmap.length; ++ii)
					{
						int b = bitmap[ii];
						for (int jj = 0; jj < 8; ++jj)
						{
							--limit;
							if (limit >= 0)
							{
								builder.append((b & 0x1) == 0 ? '0' : '1');
							}
							b >>= 1;
						}
					}
				}
				return builder.toString();
			}

			private String demangleFromCommand(String mangledFunctionName)
			{
				// Only plain symbol characters are placed on the command line; any other input,
				// including names with spaces, is returned unchanged without running the tool.
				if (!mangledFunctionName.matches("[A-Za-z0-9_.$]+"))
				{
					return mangledFunctionName;
				}

				StringBuilder sb = new StringBuilder(DEMANGLE_COMMAND);
				sb.append(' ');
				sb.append(mangledFunctionName);

				String result = null;
				try
				{
					RunCommand runner = new RunCommand();
					result = runner.run(sb.toString());
				} catch (Exception ex) {
					return mangledFunctionName;
				}
				if (result == null)
					return mangledFunctionName;
				return result.trim();
			}

			private String demangleName(String input)
			{
				// Null or blank names become <unknown> without running the tool.
				if ((input == null) || (input.trim().length() == 0))
				{
					return UNKNOWN_NAME;
				}

				return demangleFromCommand(input);
			}

			public String format(int attributeID)
			{
				StringBuilder sb = new StringBuilder();
				switch (attributeID)
				{
				// Builds the summary by calling format for individual IDs, giving output such as
				// "SwvProfileDataItem:main,samples=...,coverage=...".
				case NONE:
					sb.append(getClass().getSimpleName()).append(":");
					sb.append(format(NAME));
					sb.append(",samples=").append(format(SAMPLES));
					sb.append(",coverage=").append(format(COVERAGE_PERCENT));
					sb.append(",start=").append(format(START_ADDRESS));
					sb.append(",end=").append(format(END_ADDRESS));
					break;
				case NAME:
					sb.append(this.functionName);
					break;
				case SAMPLES:
					sb.append(Long.toString(toLong(this.functionSamples)));
					break;
				case SAMPLES_PERCENT:
					sb.append(Integer.toString(this.functionSamplesPercent));
					sb.append("%");
					break;
				case PERIOD_SAMPLE_PERCENT:
					sb.append(Integer.toString(this.period.functionSamplesPercent));
					sb.append("%");
					break;
				case COVERAGE_PERCENT:
					// Shows the percent together with covered and total halfwords; for example, 3
					// of 4 gives "75% (3/4)".
					sb.append(Long.toString(codeCoveragePercent));
					sb.append("%").append(" (");
					sb.append(Long.toString(codeCoverageBitCount)).append("/");
					sb.append(Long.toString(this.functionSizeInHalfwords)).append(")");
					break;
				case FIRST_IN_TIME:
					this.swvFormatter.formatNanos(sb, this.firstInTime);
					break;
				case LAST_IN_TIME:
					this.swvFormatter.formatNanos(sb, this.lastInTime);
					break;
				case TIME_SINCE_LAST:
					this.swvFormatter.formatNanos(sb, this.timeSinceLast);
					break;
				case AVG_SEP_TIME:
					this.swvFormatter.formatNanos(sb, this.sepTime / this.functionSamples);
					break;
				case START_ADDRESS:
					sb.append("0x").append(Long.toHexString(toLong(this.functionStartAddress)));
					break;
				case END_ADDRESS:
					sb.append("0x").append(Long.toHexString(toLong(this.functionEndAddress)));
					break;
				case COVERAGE_BITMAP:
					sb.append(formatBitmapBits(this.coverageBitmap, this.functionSizeInHalfwords));
					break;
				case FUNCTION_SIZE:
					sb.append(this.functionSizeInHalfwords);
					break;
				}
				return sb.toString();
			}

			public Object[] getData()
			{
				return null;
			}

			/**
			 * Integer view for ID-based consumers; any ID other than the three percentages gives
			 * 0.
			 */
			public int getInt(int attributeID)
			{
				switch (attributeID)
				{
				case SAMPLES_PERCENT:
					return this.functionSamplesPercent;
				case PERIOD_SAMPLE_PERCENT:
					return this.period.functionSamplesPercent;
				case COVERAGE_PERCENT:
					return this.codeCoveragePercent;
				}
				return 0;
			}

			public int postFixup()
			{
				if (!this.onceOffFixupsCompleted)
				{
					this.functionName = demangleName(this.rawFunctionName);
					// The address span in bytes, halved, gives halfwords, floored at 1 so the
					// percentage below cannot divide by zero; for example, 0x100 to 0x10A gives 5.
					this.functionSizeInHalfwords = Math.max(1, (this.functionEndAddress - this.functionStartAddress) / 2);
					this.onceOffFixupsCompleted = true;
				}

				this.codeCoverageBitCount = countBitmapBits(this.coverageBitmap, this.functionSizeInHalfwords);
				// Integer percentage, truncated; for example, 3 covered out of 7 gives 42.
				this.codeCoveragePercent = (100 * this.codeCoverageBitCount / this.functionSizeInHalfwords);
				if (this.totalSamples > 0L)
				{
					// Multiplying by 100L first widens to long and keeps precision; for example, 7
					// of 30 samples gives 23.
					this.functionSamplesPercent = (int)(this.functionSamples * 100L / this.totalSamples);
				}
				else
				{
					this.functionSamplesPercent = 0;
				}

				// Elapsed time from lastInTime to currentTime, both of which are assigned by
				// callers.
				this.timeSinceLast = (this.currentTime - this.lastInTime);

				// Sample counts for the interval since the last preFixup()
				this.period.totalSamples = (this.totalSamples - this.previous.totalSamples);
				this.period.functionSamples = (this.functionSamples - this.previous.functionSamples);
				// Same percentage, limited to samples counted since the last preFixup; for
				// example, totals of 100 then 150 and function counts of 10 then 30 give 20 of 50,
				// so 40.
				if (this.period.totalSamples > 0L)
				{
					this.period.functionSamplesPercent = (int)(this.period.functionSamples * 100L / this.period.totalSamples);
				}
				else
				{
					this.period.functionSamplesPercent = 0;
				}

				return 0;
			}

			/**
			 * Without this snapshot, previous stays at zero and the period figures would span
			 * everything counted so far.
			 */
			public int preFixup()
			{
				this.previous.functionSamples = this.functionSamples;
				this.previous.totalSamples = this.totalSamples;

				return 0;
			}

			/**
			 * Count holder; previous uses only the two counts, while period also receives the
			 * percentage.
			 */
			public class SampleStore
			{
				int functionSamplesPercent;
				int functionSamples;
				long totalSamples;
			}
		}
