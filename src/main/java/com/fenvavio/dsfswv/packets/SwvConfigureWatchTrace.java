/*
 * Builds a watch trace configuration request with the same payload layout and reply decoding as
 * the host-strings trace packet. The payload is 19 fixed bytes, plus the file name's characters
 * and one more byte. The reply handler always reads the enabled byte, and only when it is non-zero
 * reads the two maps, the buffer size and the state.
 */
package com.fenvavio.dsfswv.packets;

/*
 * This packet as an equivalent function SwvConfigureHostStringsTrace
 */


public class SwvConfigureWatchTrace extends SwvPacket
{
    /**
     * 1 function byte + 12 unused bytes + 4-byte count + state + mode = 19.
     */
    private static final int PayloadFixedLength = 19;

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


    public SwvConfigureWatchTrace(byte fn)
    {
        // Sends count 0, one-shot state, collect-after-trigger mode and no name, giving a 20-byte
        // payload.
        this(fn, 0, ONE_SHOT, COLLECT_AFTER_TRIGGER, null);
    }

    public SwvConfigureWatchTrace(byte fn, byte state, byte mode)
    {
        // Keeps the given state and mode but sends count 0 and no name.
        this(fn, 0, state, mode, null);
    }

    public SwvConfigureWatchTrace(byte fn, int n, byte state, byte mode, String file) {
        super(SwvPacket.ConfigureWatchTrace);



        byte[] b = getPayload(PayloadFixedLength + length(file));

        int i = 0;

        b[i++] = fn;
        // The 12 bytes after the function code are skipped and never written.
        i += 12;

        // buffer_size
        i += int2bytes(n, b, i);

        b[i++] = state;
        b[i++] = mode;

        if (file != null) {
            i += string2bytes(file, b, i);
        }
    }

    /**
     * Reserves one byte beyond the name's characters, even with no name: "trace.log" gives 10, so
     * the payload is 29 bytes.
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
            i += 4; // unused
            buffer_size     = bytes2int(b, i);  i += 4;
            state           = b[i++];
        }

        return rc;
    }

}
