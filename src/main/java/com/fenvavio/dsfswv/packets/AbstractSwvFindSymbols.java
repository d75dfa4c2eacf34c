/*
 * Shared base for find-symbol packets, holding the payload length constants and the flags that
 * choose which kinds of symbols are searched.
 */
package com.fenvavio.dsfswv.packets;

public abstract class AbstractSwvFindSymbols extends SwvPacket
{
    protected static final int FIXED_LENGTH = 4;
    protected static final int SIZEOF_INT = 4;


    /**
     * The flags are single bits that may be combined. FIND_ALL equals functions, label, lines and
     * files OR-ed together (0x000f) and does not include locals or globals.
     */
    public static final short FIND_ANYTHING = 0x0000;

    public static final short FIND_FUNCTIONS = 0x0001;
    public static final short FIND_LABEL = 0x0002;
    public static final short FIND_LINES = 0x0004;
    public static final short FIND_FILES = 0x0008;
    public static final short FIND_LOCALS = 0x0100;
    public static final short FIND_GLOBALS = 0x0200;
    public static final short FIND_ALL = 0x000f;

    protected AbstractSwvFindSymbols(byte packetType)
    {
        super(packetType);
    }
    
}
