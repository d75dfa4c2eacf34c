/*
 * Builds the profiling configuration request and decodes the settings echoed in its reply. An
 * enabled request is eight bytes: flag, four-byte period, cumulative mode, cumulative coverage and
 * continuous collection. A disabled request sets only the first byte, to 0. The reply fills the
 * fields from the same positions.
 */
package com.fenvavio.dsfswv.packets;

public class SwvConfigureProfile extends SwvPacket
{
    private static final int LENGTH = 8;
    public static final int NoCoverage = 0;
    public static final int IncludeCollectionPeriodCoverage = 1;
    public static final int IncludeCumulativeCoverage = 2;
    public static final int Cumulative = 0;
    public static final int ClearOnCollect = 1;
    public static final int ContinuousCollection = 0;
    public static final int CollectAfterTrigger = 1;

    public byte enabled = 0;

    int period = 0;
    byte cumulative = 0;
    byte coverage = 0;
    byte collection = 0;


    public SwvConfigureProfile(boolean enable)
    {
        super(SwvPacket.ConfigureProfile);

        byte[] b = getPayload(LENGTH);

        int i = 0;
        if (enable) {
            b[i++] = 1;
            // period is still 0 here, because field initializers run before the constructor body,
            // so a zero period is always sent.
            int2bytes(period, b, i);
            i += 4;

            b[i++] = Cumulative;
            // Always requests cumulative coverage (2), never the other coverage modes.
            b[i++] = IncludeCumulativeCoverage;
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
        format(builder,"preemption", coverage);
        format(builder,"collection", collection);
    }

    @Override
    protected int handleReplyPayload(boolean nak, byte[] b, int offset, int length)
    {
        enabled = b[offset + 0];
        // Any non-zero first byte counts as enabled here, while the interrupt-statistics reply
        // needs exactly 1.
        if (enabled != 0) {
            // Reply layout: period in bytes 1 to 4, then cumulative, coverage and collection at 5,
            // 6 and 7.
            period = bytes2int(b, offset + 1);
            cumulative = b[offset + 5];
            coverage = b[offset + 6];
            collection = b[offset + 7];
        }
        else {
            period = 0;
            cumulative = 0;
            coverage = 0;
            collection = 0;
        }

        return 0;
    }
}
