/*
 * Builds a host-strings trace configuration request and decodes its reply. The payload is 19 fixed
 * bytes, plus the file name's characters and one more byte: function code, 12 skipped bytes, a
 * four-byte count, state and mode, then the name. The reply handler always reads the enabled byte.
 * Only when it is non-zero does it read two maps, a skipped word, the buffer size and the state
 * into the public fields.
 */
package com.fenvavio.dsfswv.packets;

public class SwvConfigureHostStringsTrace extends SwvPacket
{
    /**
     * 1 function byte + 12 unused bytes + 4-byte count + state + mode = 19.
     */
    private static final int PayloadFixedLength = 19;

    public final static byte FnGetCurrentFiles  = 0;
    public final static byte FnLoadFile         = 1;
    public final static byte FnUnloadFile       = 2;
    public final static byte FnUnloadAll        = 3;

    public static final byte ONE_SHOT = 0;
    public static final byte RINGING = 1;
    public static final byte CONTINUOUS_TO_FILE = 2;

    public static final byte CONTINUOUS_COLLECTION = 0;
    public static final byte COLLECT_AFTER_TRIGGER = 1;

    public byte enabled;

    public int itm_map = 0;
    public int itm_map2 = 0;
    public int buffer_size = 0;
    public byte state = ONE_SHOT;


    public SwvConfigureHostStringsTrace(byte fn)
    {
        // Sends count 0, one-shot state, collect-after-trigger mode and no name, so the payload is
        // 20 bytes with nothing written into the last one.
        this(fn, 0, ONE_SHOT, COLLECT_AFTER_TRIGGER, null);
    }

    public SwvConfigureHostStringsTrace(byte fn, int n, byte state, byte mode, String file)
    {
        super(SwvPacket.ConfigureHostStringsTrace);

        byte[] b = getPayload(PayloadFixedLength + length(file));

        int i = 0;

        b[i++] = fn;
        i += 12; // unused

        // Advances i by the byte count int2bytes returns, which places state right after the
        // count.
        i += int2bytes(n, b, i);

        b[i++] = state;
        b[i++] = mode;

        if (file != null) {
            i += string2bytes(file, b, i);
        }
    }

    /**
     * Reserves one byte beyond the name's characters, even with no name: "log.txt" gives 8, so the
     * payload is 27 bytes.
     */
    private int length(String file) {

        int len = 1;
        if (file != null) {
            len += file.length();
        }
        return len;
    }


    @Override
    protected void formatPayload(StringBuilder builder, byte[] b, int offset, int length)
    {
    }

    @Override
    protected int handleReplyPayload(boolean nak, byte[] b, int offset, int length)
    {
        int rc = 0;

        int i = offset;

        enabled         = b[i++];

        // When the reply reports disabled, the other public fields keep their previous values.
        if (enabled != 0) {
            itm_map         = bytes2int(b, i);  i += 4;
            itm_map2        = bytes2int(b, i);  i += 4;
            // Four reply bytes between the second map and the buffer size are skipped.
            i += 4;
            buffer_size     = bytes2int(b, i);  i += 4;
            state           = b[i++];
        }

        return rc;
    }

}
