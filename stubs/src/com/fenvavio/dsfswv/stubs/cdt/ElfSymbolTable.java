/* Stand-in helper for CDT's ELF binary parser (CDT is not served by any registry): reads the
 * named symbols of the .symtab of a real ELF32/ELF64 little-endian file. */
package com.fenvavio.dsfswv.stubs.cdt;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the symbol table (SHT_SYMTAB and its linked string table) of an ELF file.
 */
public final class ElfSymbolTable
{
	private static final int SHT_SYMTAB = 2;
	private static final int STT_OBJECT = 1;
	private static final int STT_FUNC = 2;
	private static final int EM_ARM = 40;

	/**
	 * One named symbol of the table.
	 */
	public static final class Symbol
	{
		public final String name;
		public final long address;
		public final long size;
		/** STT_FUNC */
		public final boolean function;
		/** STT_OBJECT */
		public final boolean object;
		/** STB_GLOBAL or STB_WEAK */
		public final boolean global;

		Symbol(String name, long address, long size, boolean function, boolean object, boolean global)
		{
			this.name = name;
			this.address = address;
			this.size = size;
			this.function = function;
			this.object = object;
			this.global = global;
		}

		@Override
		public String toString()
		{
			return name + "@0x" + Long.toHexString(address) + "[" + size + "]";
		}
	}

	private ElfSymbolTable()
	{
	}

	/**
	 * Reads the named global and local symbols of the ELF file, in table order.
	 *
	 * @param elfPath path of the ELF file
	 * @return the symbols
	 * @throws IOException when the file cannot be read or is no little-endian ELF file
	 */
	public static List<Symbol> read(String elfPath) throws IOException
	{
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(Paths.get(elfPath))).order(ByteOrder.LITTLE_ENDIAN);
		if (b.limit() < 52 || b.getInt(0) != 0x464c457f || b.get(5) != 1)
		{
			throw new IOException("Not a little-endian ELF file: " + elfPath);
		}
		boolean is64 = b.get(4) == 2;
		int machine = b.getShort(18) & 0xffff;
		long shoff = is64 ? b.getLong(40) : b.getInt(32) & 0xffffffffL;
		int shentsize = b.getShort(is64 ? 58 : 46) & 0xffff;
		int shnum = b.getShort(is64 ? 60 : 48) & 0xffff;
		List<Symbol> result = new ArrayList<>();
		for (int i = 0; i < shnum; i++)
		{
			int sh = (int) (shoff + (long) i * shentsize);
			if (b.getInt(sh + 4) != SHT_SYMTAB)
			{
				continue;
			}
			long off = sectionLong(b, sh, is64, 24, 16);
			long size = sectionLong(b, sh, is64, 32, 20);
			int link = b.getInt(sh + (is64 ? 40 : 24));
			long entsize = sectionLong(b, sh, is64, 56, 36);
			int strSh = (int) (shoff + (long) link * shentsize);
			int strOff = (int) sectionLong(b, strSh, is64, 24, 16);
			for (long e = off; entsize > 0 && e + entsize <= off + size; e += entsize)
			{
				int p = (int) e;
				int nameIdx = b.getInt(p);
				int info = b.get(p + (is64 ? 4 : 12)) & 0xff;
				long value = is64 ? b.getLong(p + 8) : b.getInt(p + 4) & 0xffffffffL;
				long symSize = is64 ? b.getLong(p + 16) : b.getInt(p + 8) & 0xffffffffL;
				int bind = info >> 4;
				int type = info & 0xf;
				String name = string(b, strOff + nameIdx);
				if (nameIdx == 0 || name.isEmpty() || bind > 2)
				{
					continue;
				}
				if (type == STT_FUNC && machine == EM_ARM)
				{
					value &= ~1L;
				}
				result.add(new Symbol(name, value, symSize, type == STT_FUNC, type == STT_OBJECT, bind != 0));
			}
		}
		return result;
	}

	private static long sectionLong(ByteBuffer b, int sh, boolean is64, int off64, int off32)
	{
		return is64 ? b.getLong(sh + off64) : b.getInt(sh + off32) & 0xffffffffL;
	}

	private static String string(ByteBuffer b, int start)
	{
		int end = start;
		while (end < b.limit() && b.get(end) != 0)
		{
			end++;
		}
		byte[] bytes = new byte[end - start];
		for (int i = 0; i < bytes.length; i++)
		{
			bytes[i] = b.get(start + i);
		}
		return new String(bytes, StandardCharsets.US_ASCII);
	}
}
