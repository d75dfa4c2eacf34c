/*
 * Builds a one-byte request for profiling data and decodes the reply into the shared
 * SwvProfileHeader. handleReplyPayload first traces the raw reply, resets the header with
 * preFixup, then reads a four-byte header and count groups. It hands each group's rows to
 * processRows, which advances the same cursor and adds to profileHeader.totalSamples, so the
 * header must be set first. The result of postFixup becomes the return value, and getOverrun
 * reports whether any group flagged an overrun.
 */
package com.fenvavio.dsfswv.packets;

import com.fenvavio.dsfswv.Activator;
import com.fenvavio.dsfswv.views.profile.model.SwvProfileDataGroup;
import com.fenvavio.dsfswv.views.profile.model.SwvProfileDataItem;
import com.fenvavio.dsfswv.views.profile.model.SwvProfileHeader;
import com.fenvavio.utils.general.Reporter;

public class SwvRequestProfile extends SwvPacket
{
	private static final int LENGTH = 1;
	public static final boolean extraDebug = false;
	/**
	 * This is set when a group's lost byte has bit 0x40 set. Nothing shown clears it, so it stays
	 * true for the rest of this packet's life.
	 */
	private boolean overrun = false;
	private SwvProfileHeader profileHeader;

	public SwvRequestProfile()
	{
		super(SwvPacket.RequestProfile);
		byte[] buffer = getPayload(LENGTH);
		buffer[0] = 1; // Number iterations to return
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
		int adjustedLength = Math.min(16, length);
		formatBuffer(sb, buf, offset, adjustedLength);
	}
	// True if data overrun
	public boolean getOverrun()
	{
		return overrun;
	}
	public SwvProfileHeader getProfileHeader()
	{
		return profileHeader;
	}
	@SuppressWarnings("unused")
	@Override
	protected int handleReplyPayload(boolean nak, byte[] buf, int offset, int retBufferLength)
	{
		try {
			if (!nak) {
				StringBuilder sb = new StringBuilder();
				formatBuffer(sb, buf, offset, retBufferLength);
				Activator.getDefault().trace("Profile:" +sb.toString());
				profileHeader = SwvProfileHeader.getDefault();
				profileHeader.preFixup();
				int ptr = offset;
				profileHeader.count=buf[ptr++];
				profileHeader.numLost=buf[ptr++];
				profileHeader.coverage=buf[ptr++];
				profileHeader.overlapped=buf[ptr++];
				
				// totalSamples collects both each group's unknownCount and each row's
				// functionSamples.
				profileHeader.totalSamples = 0;
				// Loop it
				for(int i=0;i<profileHeader.count;i++) {
					try {
						SwvProfileDataGroup dataGroup = profileHeader.getDataGroup(i);
						// The fixed group header is 21 bytes: index 1, rows 2, cpiBytes 1, lost 1,
						// unknownCount 4, unknownAddress 4 and currentTime 8.
						dataGroup.index=buf[ptr++];
						dataGroup.rows=bytes2short(buf,ptr);
						ptr += 2;
						dataGroup.cpiBytes=buf[ptr++];
						dataGroup.lost=buf[ptr++];			// Number of samples dropped
						
						// Do we have overrun errors
						if ((dataGroup.lost & 0x40) != 0) {
							overrun = true;
							Activator.getDefault().trace("Overrun");
						}
						dataGroup.unknownCount = bytes2int(buf,ptr);
						/*
						 * Calculate the sum of dataGroup.unknownCount
						 */
						profileHeader.totalSamples += dataGroup.unknownCount;
						ptr+=4;
						dataGroup.unknownAddress = bytes2int(buf,ptr);
						ptr+=4;
						dataGroup.currentTime = bytes2double(buf,ptr);
						ptr+=8;
						if (dataGroup.cpiBytes != 0) {
							// Counter 0 reuses currentTime and the rest are read from the buffer.
							// With six counters, five doubles (40 bytes) follow.
							dataGroup.performanceCounters[0].value = dataGroup.currentTime;
							for (int j=1; j<dataGroup.performanceCounters.length; j++) {
								dataGroup.performanceCounters[j].value = bytes2double(buf,ptr);
								ptr+=8;
							}
						}
						ptr = processRows(buf, ptr, dataGroup);

					} catch (ArrayIndexOutOfBoundsException e) {
						// A group that runs past the buffer ends the parse.
						Reporter.statusMessage("Profile data overflowed. Profile data lost.", false);
						// postFixup still runs on the groups that were read before the overflow.
						break;
					}
				}	
			// Do all the post-fixup
			int result=profileHeader.postFixup();
			Activator.getDefault().trace("Hdr=" + profileHeader.format(0));
				return result;
			}
		} catch (Exception e) {
			Activator.getDefault().reportException(e);
		}
		return 0;
	}
	/**
	 * Reads the function rows of a data group.
	 * @param buf
	 * @param offset
	 * @param dataGroup
	 * @return position after the last row read
	 */
	@SuppressWarnings("unused")
	private int processRows(byte[] buf, int offset, SwvProfileDataGroup dataGroup) {
		int ptr = offset;
		for (int r = 0; r < dataGroup.rows; r++) {
			try {
				int functionID = bytes2int(buf, ptr);
				ptr += 4;
				String functionName = bytes2String(buf, ptr);
				// A row is 4 + name + 1 + 12 + 24 bytes, so a row named main takes 45 bytes before
				// any coverage bitmap.
				ptr += functionName.length() + 1;		// Null terminated
				SwvProfileDataItem dataItem = dataGroup.getDataItem(functionName);
				dataItem.functionID = functionID;
				dataItem.rawFunctionName = functionName;
				dataItem.currentTime = dataGroup.currentTime;
				// Function addresses
				dataItem.functionStartAddress = bytes2int(buf, ptr);
				ptr += 4;
				dataItem.functionEndAddress = bytes2int(buf, ptr);
				ptr += 4;
				// Swv samples for this function
				dataItem.functionSamples = bytes2int(buf, ptr);
				profileHeader.totalSamples += dataItem.functionSamples;
				ptr += 4;
				dataItem.firstInTime = bytes2double(buf, ptr);
				ptr += 8;
				dataItem.lastInTime = bytes2double(buf, ptr);
				ptr += 8;
				dataItem.sepTime = bytes2double(buf, ptr);
				ptr += 8;
				// Get Codecoverage bitmap size
				if (profileHeader.coverage > 0) {
					// Coverage adds a 2-byte size followed by that many bitmap bytes, so a size of
					// 10 moves the cursor 12 bytes.
					dataItem.coverageBitmapSizeInBytes = bytes2short(buf, ptr);
					ptr += 2;
					dataItem.coverageBitmap = new byte[dataItem.coverageBitmapSizeInBytes];
					System.arraycopy(buf, ptr, dataItem.coverageBitmap, 0, dataItem.coverageBitmapSizeInBytes);
					ptr += dataItem.coverageBitmapSizeInBytes;
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				// rows is cut to the number of rows finished before the failing one. That failing
				// item may already hold some fields, and the returned cursor sits just past the
				// last field read.
				dataGroup.rows = (short) r;
				Reporter.statusMessage("Profile data overflowed. Profile data lost.", false);
				break;
			}
		}
		return ptr;
	}
}
