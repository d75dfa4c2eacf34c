/*
 * Builds a three-byte timestamp configuration request, made of an enable byte, the divider and a
 * baud flag, and stores the same three bytes from the reply.
 */
package com.fenvavio.dsfswv.packets;

public class SwvConfigureTimeStamp extends SwvPacket
{
    private static final int LENGTH = 3;

    byte enabled = 0;
    byte divider = 0;
    byte baud = 0;


    public SwvConfigureTimeStamp(byte enabled, int divider, boolean baud)
    {
        super(SwvPacket.ConfigureTS);

        byte[] b = getPayload(LENGTH);

        b[0] = enabled;
        // Only the low 8 bits of the divider are sent, so 300 goes out as 44.
        b[1] = (byte)divider;
        // true is sent as 1 and false as 0.
        b[2] = (byte)(baud ? 1: 0);
    }

    @Override
    protected void formatPayload(StringBuilder builder, byte[] b, int offset, int length)
    {
        format(builder,"enabled", enabled);
        format(builder,"divider",divider);
        format(builder,"baud",baud);
    }

    @Override
    protected int handleReplyPayload(boolean nak, byte[] b, int offset, int length)
    {
        // Fields stay 0 until a reply is handled, so formatPayload shows the reply's values rather
        // than the requested ones.
        enabled = b[offset + 0];
        divider = b[offset + 1];
        baud = b[offset + 2];

        return 0;
    }
}
