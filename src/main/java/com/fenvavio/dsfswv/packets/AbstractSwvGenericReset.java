/*
 * Base for reset packets whose reply carries nothing to decode. The log text is this class's
 * column text followed by the payload bytes from formatBuffer, and reply handling always returns
 * zero.
 */
package com.fenvavio.dsfswv.packets;

public abstract class AbstractSwvGenericReset extends SwvPacket
{
    public AbstractSwvGenericReset(byte packetType)
    {
        super(packetType);
    }

    /**
     * Returns an empty string for every column, so the log line starts directly with " packet=".
     */
    public String format(int column)
    {
        return new String();
    }

    @Override
    protected void formatPayload(StringBuilder builder, byte[] b, int offset, int length)
    {
        builder.append(format(0));
        builder.append(" packet=");
        formatBuffer(builder,b, offset, length);
    }

    @Override
    protected int handleReplyPayload(boolean nak, byte[] b, int offset, int length)
    {
        return 0;
    }

}
