/*
 * Builds the interrupt-statistics configuration request and decodes the settings echoed in its
 * reply. An enabled request is eight bytes: flag, four-byte period, cumulative mode, a byte of 1
 * and continuous collection. A disabled request sets only the first byte, to 0. The reply fills
 * the fields from the same positions.
 */
package com.fenvavio.dsfswv.packets;

public class SwvConfigureIntStatistics extends SwvPacket
{
    private static final int LENGTH = 8;
    public static final int Cumulative = 0;
    public static final int ClearOnCollect = 1;
    public static final int ContinuousCollection = 0;
    public static final int CollectAfterTrigger = 1;

    byte collection = 0;
    byte cumulative = 0;
    byte enabled = 0;

    int period = 0;
    byte preemption = 0;

    public SwvConfigureIntStatistics(boolean enable)
    {
        super(SwvPacket.ConfigureIntStatistics);

        byte[] b = getPayload(LENGTH);

        int i = 0;
        if (enable) {
            b[i++] = 1;
            // period is still 0 here, because field initializers run before the constructor body,
            // so a zero period is always sent.
            int2bytes(period, b, i);
            i += 4;

            b[i++] = Cumulative;
            // Sent as 1 in the position the reply handler decodes as preemption.
            b[i++] = 1;
            b[i++] = ContinuousCollection;
        }
        else {
            b[i++] = 0;
        }
    }

    @Override
    protected void formatPayload(StringBuilder builder, byte[] b, int offset, int length)
    {
        format(builder,"enabled", enabled);
        format(builder,"period", period);
        format(builder,"cumulative", cumulative);
        format(builder,"preemption", preemption);
        format(builder,"collection", collection);
    }

    @Override
    protected int handleReplyPayload(boolean nak, byte[] b, int offset, int length)
    {
        enabled = b[offset + 0];
        // Only an exact 1 counts as enabled; any other value zeroes every decoded setting.
        if (enabled == 1) {
            // Reply layout: period in bytes 1 to 4, then cumulative, preemption and collection at
            // 5, 6 and 7.
            period = bytes2int(b, offset + 1);
            cumulative = b[offset + 5];
            preemption = b[offset + 6];
            collection = b[offset + 7];
        }
        else {
            period = 0;
            cumulative = 0;
            preemption = 0;
            collection = 0;
        }

        return 0;
    }
}
