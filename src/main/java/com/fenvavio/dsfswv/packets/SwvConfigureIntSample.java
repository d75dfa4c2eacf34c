/*
 * Builds the interrupt-sampling configuration request, a three-byte payload holding the enable
 * flag and two fixed collection settings, and keeps the enable flag that the reply echoes.
 */
package com.fenvavio.dsfswv.packets;

public class SwvConfigureIntSample extends SwvPacket
{
    private static final int LENGTH = 3;
    private static final int CollectInterruptOverheadCounts = 1;
    private static final int CollectSleepCounts = 1;

    /**
     * Stays 0 until a reply is handled, so formatPayload shows the reply's flag, not the requested
     * one.
     */
    byte enabled = 0;

    public SwvConfigureIntSample(boolean enable)
    {
        super(SwvPacket.ConfigureIntSample);

        byte[] b = getPayload(LENGTH);

        if (enable) {
            b[0] = 1;
        }
        else {
            b[0] = 0;
        }

        // Both settings are always sent as 1, whether sampling is enabled or not.
        b[1] = CollectInterruptOverheadCounts;
        b[2] = CollectSleepCounts;
    }

    @Override
    protected void formatPayload(StringBuilder builder, byte[] b, int offset, int length)
    {
        format(builder,"enabled", enabled);
    }

    @Override
    protected int handleReplyPayload(boolean nak, byte[] b, int offset, int length)
    {
        enabled = b[offset + 0];
        return 0;
    }
}
