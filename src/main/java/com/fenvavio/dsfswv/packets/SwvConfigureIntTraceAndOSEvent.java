/*
 * Builds an interrupt or OS-event trace configuration request under the packet type given, and
 * decodes the buffer count and optional name list from its reply. With a mask, the 18-byte payload
 * holds a 1, up to 12 mask bytes, a four-byte size at index 13 and a collection-type byte at 17.
 * Without a mask, only the first byte is set, to 3, 4 or 0. A reply longer than the fixed part
 * also carries a count byte and that many names.
 */
package com.fenvavio.dsfswv.packets;

import java.util.Arrays;

public class SwvConfigureIntTraceAndOSEvent extends SwvPacket
{
    private static final int LENGTH = 18;
    private static final int MASK_LENGTH = 12;
    private static final int SIZE_INDEX = 13; 
    private static final int COLLECTION_TYPE_INDEX = 17;

    private int int_vs_rtos;
    private int buffer_count;

    private int name_cnt;
    private String names[];

    public SwvConfigureIntTraceAndOSEvent(byte packetType, boolean enabled)
    {
        // Without a mask, enabled requests the continuous setting, first byte 3.
        this(packetType, false, null, 0, true, enabled);

    }

    /**
     * Passes enabled as false, so with useMask false the first byte is 0 whatever continuous is.
     */
    public SwvConfigureIntTraceAndOSEvent(byte packetType, boolean useMask, int size, boolean continuous)
    {
        this(packetType, useMask, null, size, continuous, false);
    }

    public SwvConfigureIntTraceAndOSEvent(byte packetType, boolean useMask, byte[] mask, int size, boolean continuous, boolean enabled)
    {
        super(packetType);
        
        int_vs_rtos = packetType;
        
        byte b[] = getPayload(LENGTH);

        if (useMask) {
            int i = 0;
            b[i++] = 1;

            // A null mask becomes twelve bytes of 0xff. Longer masks are cut to 12 bytes, and
            // shorter ones leave the remaining mask bytes as getPayload returned them.
            if (mask == null) {
                mask = new byte[MASK_LENGTH];
                Arrays.fill(mask, (byte) -1);
            }

            int len = Math.min(mask.length, MASK_LENGTH);
            for (int j = 0; j < len; j++) {
                b[i++] = mask[j];
            }

            int2bytes(size, b, SIZE_INDEX);

            // 0 means continuous collection, 1 anything else.
            b[COLLECTION_TYPE_INDEX] = (byte) (continuous ? 0 : 1);
        }
        else {
            
            if (enabled) {
                // 3 for enabled and continuous, 4 for enabled and not continuous, 0 for disabled.
                if (continuous)
                    b[0] = 3;
                else
                    b[0] = 4;
            }
            else
                b[0] = 0;
        }
    }


    @Override
    protected void formatPayload(StringBuilder builder, byte[] b, int offset, int length)
    {
    }

    public int getBufferCount()
    {
        return buffer_count;
    }

    public int getNameCount()
    {
        return name_cnt;
    }

    public String[] getNameList()
    {
        return names;
    }

    @Override
    protected int handleReplyPayload(boolean nak, byte[] b, int offset, int length)
    {
        // The buffer count is read from the same index the request used for the size.
        int index = offset + SIZE_INDEX;
        
        buffer_count = bytes2int(b, index);
        
        // length counts the header, so names are present only if at least one byte follows the 18
        // fixed payload bytes.
        if ((length-HeaderLength) >= LENGTH + 1) // RTOS response includes names as well
        {
            index = offset + LENGTH;
            int ncnt = b[index];
            index++;

            names = new String[ncnt];

            for (int i=0; i<ncnt; i++)
            {
                // After each name, the index skips its characters and one more byte; for "main"
                // then "idle", reading starts at offset+19 and the second name at offset+24.
                names[i] = bytes2String(b, index);
                index += names[i].length()+1;
            }

            name_cnt = ncnt;
        }
            
        return 0;
    }
}
