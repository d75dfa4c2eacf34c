package com.fenvavio.dsfswv.packets;

/**
 * LoadELFSymbols Packet class.
 * <p>
 */
public class SwvLoadELFSymbols extends SwvPacket
{
	/** Function codes.*/
	public final static byte FnGetCurrentFile = (byte)0;
	public final static byte FnLoadFile = (byte)1;
	public final static byte FnUnloadFile = (byte)2;
	public final static byte FnReadCoverage = (byte)3;

	/**
	 * "ElfOption bitmask".
	 *
	 * Tells the backend whether to leave the
	 * file descriptor open or close it when loading symbols.
	 */
	public final static byte FileStateMayClose = (byte)0;	// let backend choose
	/**
	 * These are bit flags: LeaveOpen is bit 0 and MustClose is bit 1. MayClose is the value with
	 * no bits set.
	 */
	public final static byte FileStateLeaveOpen = (byte)(1 << 0); // leave file descriptor open
	public final static byte FileStateMustClose = (byte)(1 << 1); // close file descriptor

	/*
	** Fixed payload length of the LoadELFSymbols request.
	*/
	private final static int PayloadFixedLength = 1 + 1 + 3;	// function + elfOption + reserved

	/** The fields of the reply. */
	boolean success = false;	/* true if the reply reports success */
	int symbols = 0;			/* number of symbols loaded/unloaded */
	String elfFile;				/* name of ELF file we loaded */

	/**
	 * Creates the outgoing LoadELFSymbols request.
	 * <p>
	 */
	public SwvLoadELFSymbols(byte function, byte elfOption, String elfFile)
	{
		super(SwvPacket.LoadELFSymbols);

		// The fixed 5 bytes plus a terminator plus the name. For example, "a.elf" gives 5 + 1 + 5
		// = 11 bytes, and a null name gives 6.
		int length = PayloadFixedLength + 1 + (elfFile == null ? 0 : elfFile.length());

		int pos = 0;

		byte[] data = getPayload(length);

		data[pos++] = function;
		data[pos++] = elfOption;
		// Bytes 2 to 4 are reserved and are not written.
		pos += 3;						/* skip reserved bytes */
		pos += string2bytes(elfFile, data, pos);
	}

	/**
	 * Creates the outgoing LoadELFSymbols request.
	 * <p>
	 */
	public SwvLoadELFSymbols(byte function, String elfFile)
	{
		// elfOption 0 is FileStateMayClose.
		this(function, FileStateMayClose, elfFile);
	}

	/**
	 * Format the payload for the request.
	 * <p>
	 * @param show StringBuider to contain the description of the request packet payload.
	 * @param data The payload of the request packet.
	 * @param offset Offset into the payload data.
	 * @param length Length of data in the payload.
	 */
	@Override
	protected void formatPayload(StringBuilder show, byte[] data, int offset, int length)
	{
		// This shows the parsed reply fields, not the request bytes.
		format(show, "loaded", success ? 1 : 0);
		format(show, "symbols", symbols);
		formatString(show, "elfFile", elfFile);
	}

	/**
	 * Gets the ELF file name.
	 * <p>
	 * @return String - The ELF file name.
	 */
	public String getElfFile()
	{
		return elfFile;
	}

	/**
	 * Gets whether the request succeeded.
	 * <p>
	 * @return Returns the success flag.
	 */
	public boolean getSuccess()
	{
		return success;
	}

	/**
	 * Gets the number of symbols loaded.
	 * <p>
	 * @return Returns the symbol count.
	 */
	public int getSymbolCount()
	{
		return symbols;
	}

	/*
	 * This handles a reply received from the remote end and reads the
	 * success flag, symbol count and ELF file name from it.
	 *
	 * @param error Flag indicating whether an error was detected by processing the receipts.
	 * @param data The payload of the received response.
	 * @param offset Offset into the payload data.
	 * @param length Length of data in the payload.
	 * @return Zero if the packet was retired successfully.
	 */
	@Override
	protected int handleReplyPayload(boolean error, byte[] data, int offset, int length)
	{
		// Reply layout: the success byte at 0, the symbol count int at 1 to 4, 4 skipped bytes at
		// 5 to 8, and the name from 9. Success is true only when the byte is exactly 1. The error
		// flag is not checked.
		success = data[offset + 0] == 1;
		symbols = bytes2int(data, offset + 1);
		elfFile = bytes2String(data, offset + 5 + 4);	// file name follows the fixed fields

		return 0;
	}
}
