/*
 * Builds a one-byte request for interrupt statistics and decodes the reply into the shared
 * SwvInterruptHeader obtained from getDefault. The reply is read with a single cursor: a four-byte
 * header, then count groups, each followed by its rows of per-interrupt data. Every field must be
 * read in the order the sender wrote it. preFixup runs before any field is filled and postFixup
 * runs after the last row. getInterruptHeader returns whatever the last non-NAK reply stored.
 */
package com.fenvavio.dsfswv.packets;

import com.fenvavio.dsfswv.Activator;
import com.fenvavio.dsfswv.views.interrupt.model.SwvInterruptDataGroup;
import com.fenvavio.dsfswv.views.interrupt.model.SwvInterruptDataItem;
import com.fenvavio.dsfswv.views.interrupt.model.SwvInterruptHeader;

public class SwvRequestIntStatistics extends SwvPacket {
	private static final int LENGTH=1;
	private SwvInterruptHeader interruptHeader;

	public SwvRequestIntStatistics() {
		super(SwvPacket.RequestIntStatistics);
		byte[] buffer=getPayload(LENGTH);
		// The single payload byte is fixed at 1, and the constructor takes no argument to change
		// it.
		buffer[0] = 1;		// Number interrupts to return
	}
	/**
	 * Format all our payload. Header has already been formatted
	 * @param sb
	 * @param buf
	 * @param offset
	 * @param length
	 */
	@Override
	protected void formatPayload(StringBuilder sb, byte[] buf, int offset, final int length) {
		formatBuffer(sb, buf, offset, length);
	}
	public SwvInterruptHeader getInterruptHeader()
	{
		return interruptHeader;
	}
	@SuppressWarnings("unused")
	@Override
	protected int handleReplyPayload(boolean nak, byte[] buf, int offset, int retBufferLength)
	{
		if (!nak) {
			interruptHeader = SwvInterruptHeader.getDefault();
			interruptHeader.preFixup();
			int ptr = offset;
			// These reads take signed bytes, so each header field holds a value from -128 to 127.
			interruptHeader.count = buf[ptr++];
			interruptHeader.numLost = buf[ptr++];
			interruptHeader.flags = buf[ptr++];		// Do we do overheads?
			// Save the number of bytes added for interrupt info
			byte bytesAdded = buf[ptr++];
			// totalSamples is reset before the rows are summed, so it reflects only the intCount
			// values of this reply.
			interruptHeader.totalSamples = 0;
			boolean doOverheads = (interruptHeader.flags != 0);
			for (int i = 0; i < interruptHeader.count; i++) {
				SwvInterruptDataGroup interruptDataGroup = interruptHeader.getDataGroup(i);
				// Each group header takes 13 bytes: index 1, rows 2, depth 1, lost 1 and
				// currentTime 8.
				interruptDataGroup.index = buf[ptr++];
				interruptDataGroup.rows = bytes2short(buf, ptr);
				ptr += 2;
				interruptDataGroup.depth = buf[ptr++];
				interruptDataGroup.lost = buf[ptr++];			// Number of samples lost
				interruptDataGroup.currentTime = bytes2double(buf, ptr);
				ptr += 8;
				// Instrumentation option. 0 means not collected.
				if (doOverheads) {
					// Check for space added for extra info
					if (bytesAdded == 16) {
						interruptDataGroup.overheadTime  = bytes2double(buf, ptr);
						ptr += 8;
						interruptDataGroup.sleepTime = bytes2double(buf, ptr);
						ptr += 8;
					} else
						Activator.getDefault().trace("Error:bytesAdded != 16:" + bytesAdded);
				}
				for (int r = 0; r < interruptDataGroup.rows; r++) {
					byte intVector = buf[ptr++];
					String intName = bytes2String(buf, ptr);
					// The name is null terminated, so the cursor skips its length plus one. A row
					// with a seven-character name therefore takes 1 + 8 + 4 + 64 = 77 bytes, or 97
					// when flag bit 0 adds the preemption block.
					ptr += intName.length() + 1;
					SwvInterruptDataItem interruptDataItem = interruptDataGroup.getDataItem(intName);
					interruptDataItem.intVector = intVector;
					interruptDataItem.intName = intName;
					interruptDataItem.intCount = bytes2int(buf, ptr);
					ptr += 4;
					/*
					 * Sum of count for all interrupts
					 */
					interruptHeader.totalSamples += interruptDataItem.intCount;
					interruptDataItem.timeIn = bytes2double(buf, ptr);
					ptr += 8;
					interruptDataItem.minTimeIn = bytes2double(buf, ptr);
					ptr += 8;
					interruptDataItem.maxTimeIn = bytes2double(buf, ptr);
					ptr += 8;
					interruptDataItem.minTimeBetween = bytes2double(buf, ptr);
					ptr += 8;
					interruptDataItem.maxTimeBetween = bytes2double(buf, ptr);
					ptr += 8;
					interruptDataItem.totalTimeBetween = bytes2double(buf, ptr);
					ptr += 8;
					interruptDataItem.lastTimeRun = bytes2double(buf, ptr);
					ptr += 8;
					interruptDataItem.firstTimeRun = bytes2double(buf, ptr);
					ptr += 8;
					// Instrumentation
					if ((interruptHeader.flags & 1) == 1) {
						interruptDataItem.isPreempted = new int[2];
						interruptDataItem.preempts = new int[2];
						interruptDataItem.isPreempted[0] = bytes2int(buf, ptr);
						ptr += 4;
						interruptDataItem.isPreempted[1] = bytes2int(buf, ptr);
						ptr += 4;
						interruptDataItem.preempts[0] = bytes2int(buf, ptr);
						ptr += 4;
						interruptDataItem.preempts[1] = bytes2int(buf, ptr);
						ptr += 4;
						interruptDataItem.missedEntries = bytes2short(buf, ptr);
						ptr += 2;
						interruptDataItem.missedExits = bytes2short(buf, ptr);
						ptr += 2;
					}
				}
			}
			interruptHeader.postFixup();
			
		}
		// Always returns 0. A NAK reply leaves the previous header untouched.
		return 0;
	}
}
