package com.fenvavio.dsfswv.packets.replies;

/** 
 * 
 * This class represents a symbol information as described in SWV documentation.
 */
public class SwvSymbolInfo
{
    public int address;     // Typically address of object being watched.
    /**
     * A short holds sizes only up to 32767. Larger values read back as negative.
     */
    public short size;      // Size of the object in bytes.
    public short type;      // Type of object in symbol.
    public String name;     // The symbol.
}
