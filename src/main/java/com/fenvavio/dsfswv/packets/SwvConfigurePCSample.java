/*
 * Builds the PC-sampling configuration request and decodes its reply. The six-byte payload is the
 * state byte and, when that state is non-zero, a four-byte sample rate and a CPI flag. The reply
 * is decoded with the same layout into state, sampleRate and cpi, and format exposes the rate as
 * column text.
 */
package com.fenvavio.dsfswv.packets;

public class SwvConfigurePCSample extends SwvPacket
{
    public static final int MAX_SAMPLE_RATE = 48828;

    private static final byte noCPI = 0;
    private static final byte CPI = 1;

    public static final int SAMPLE_RATE = 1;
    private static final int LENGTH = 6;

    public byte cpi = 0;

    public int sampleRate = 0;

    /**
     * Set only from a reply, because the constructor's parameter of the same name shadows it;
     * format returns null until a reply with non-zero state arrives.
     */
    byte state = 0;

    public SwvConfigurePCSample(byte state, int samplerate, boolean cpi)
    {
        super(SwvPacket.ConfigurePCSample);

        byte[] b = getPayload(LENGTH);

        int i = 0;

        b[i++] = state;

        // With state 0, the rate and CPI bytes are not written.
        if (state != 0)
        {
            int2bytes(samplerate, b, i);
            i += 4;
            b[i++] = cpi ? CPI : noCPI;
        }
    }

    /**
     * Returns null while state is 0; column SAMPLE_RATE (1) gives the rate in decimal, and any
     * other column an empty string.
     */
    public String format(int column)
    {
        if (state == 0)
            return null;

        StringBuilder builder = new StringBuilder();

        switch(column)
        {
            case SAMPLE_RATE:
                builder.append(sampleRate);
                break;
            default:
                break;
        }

        return builder.toString();
    }

    @Override
    protected void formatPayload(StringBuilder builder, byte[] b, int offset, int length)
    {
        format(builder,"state", state);
        format(builder,"sampleRate", sampleRate);
        format(builder,"cpi",cpi);
    }

    @Override
    protected int handleReplyPayload(boolean nak, byte[] b, int offset, int length)
    {
        int i = offset;

        state = b[i++];

        // A zero state also zeroes the rate and CPI, so stale values from an earlier reply are not
        // kept.
        if (state != 0)
        {
            sampleRate = bytes2int(b, i); i += 4;
            cpi = b[i++];
        }
        else
        {
            sampleRate = 0;
            cpi = 0;
        }

        return 0;
    }
}
