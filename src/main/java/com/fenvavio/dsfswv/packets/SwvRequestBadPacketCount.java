package com.fenvavio.dsfswv.packets;

import com.fenvavio.dsfswv.Activator;

public class SwvRequestBadPacketCount extends SwvPacket
{
	// Reply payload: incidents (4), overflowed (1), delayed (1), close to full (1),
	// packets (4) and, if present, overflow packets (4). The request has no payload.

	public byte closeToFull;
	public byte delayed;
	public int incidents;
	public byte overflowed;
	public int overflowPackets;
	public int packets;

	public SwvRequestBadPacketCount()
	{
		super(SwvPacket.RequestBadPacketCount);
	}

	public String format(int i)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("incidents=").append(incidents);
		sb.append(",");
		sb.append("packets=").append(packets);
		sb.append(",");
		sb.append("overflowed=").append(overflowed);
		sb.append(",");
		sb.append("overflowedPackets=").append(overflowPackets);
		sb.append(",");
		sb.append("delayed=").append(delayed);
		sb.append(",");
		sb.append("closeToFull=").append(closeToFull);
		return sb.toString();
	}

	@Override
	protected void formatPayload(StringBuilder sb, byte[] data, int start, int length)
	{
		sb.append(format(0));
		sb.append(" packet="); //$NON-NLS-1$
		formatBuffer(sb, data, start, length);
	}

	@Override
	protected int handleReplyPayload(boolean nak, byte[] data, int start, int length)
	{
		if (nak == false)
		{
			StringBuilder sb = new StringBuilder();
			// This trace runs before parsing, so format(0) shows the values from the previous
			// reply, or zeros.
			formatPayload(sb, data, start, length);
			Activator.getDefault().trace(sb.toString());
			int cur = start;
			incidents = bytes2int(data, cur);
			cur += 4;
			overflowed = data[cur++];
			delayed = data[cur++];
			closeToFull = data[cur++];
			packets = bytes2int(data, cur);
			cur += 4;
			// overflowPackets is read only if 4 more bytes exist before the end of this reply
			// (length counts the header too); otherwise it keeps its previous value.
			if (start + length - HeaderLength >= cur + 4)
			{
				overflowPackets = bytes2int(data, cur);
				cur += 4;
			}
		}
		return 0;
	}
}
