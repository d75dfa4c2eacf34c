/*
 * Writes host-string XML to temp files, edits and saves them through SwvHostStringsDocument, and
 * parses the saved file with the standard DOM parser to check the name, index and packing
 * attributes. A second test lists /proc/self/fd to check that no descriptor still points at the
 * saved file.
 */
package com.fenvavio.dsfswv.editors.hoststrings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SwvHostStringsDocumentTest
{
	/** Save: a deleted and an added string, then index renumbered per group and packing taken from %[b|h|w]. */
	@Test
	public void saveRenumbersAndSetsPacking() throws Exception
	{
		File file = File.createTempFile("hoststrings", ".xml");
		file.deleteOnExit();
		Files.writeString(file.toPath(), "<toHost>\n<channelGroup>\n<string name=\"a\" index=\"5\" packing=\"w\">a</string>\n"
				+ "<string name=\"b\" index=\"7\">b 0x%[h]04x</string>\n</channelGroup>\n"
				+ "<channelGroup>\n<string name=\"d\" index=\"9\" packing=\"b\">d %%</string>\n</channelGroup>\n</toHost>\n");
		SwvHostStringsDocument document = new SwvHostStringsDocument(file);
		// Strings from both groups come back in document order, so element 0 is "a".
		List<Node> strings = document.getHostStrings();
		assertEquals(3, strings.size());
		document.deleteHostString(strings.get(0));
		// The added string must land after "b" in the first group, as the expected output shows.
		document.addHostString("e", "e %[b+1]d");
		assertEquals(true, document.saveFile());

		NodeList saved = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getElementsByTagName("string");
		// First group: b gets index 0 and packing h from %[h], e gets index 1 and packing b from
		// %[b+1]; d restarts at 0 in its own group, and its packing is now empty because "%%"
		// holds no parameter.
		assertEquals("b 0 h|e 1 b|d 0 |", describe(saved));
	}

	/** Save: the written file is closed again, no handle to it stays open. */
	@Test
	public void saveClosesTheFile() throws Exception
	{
		File file = File.createTempFile("hoststrings", ".xml");
		file.deleteOnExit();
		Files.writeString(file.toPath(), "<toHost>\n<channelGroup>\n</channelGroup>\n</toHost>\n");
		assertEquals(true, new SwvHostStringsDocument(file).saveFile());
		// Linux only: each entry in /proc/self/fd is a link to a file the process holds open.
		for (File fd : new File("/proc/self/fd").listFiles())
		{
			try
			{
				// readSymbolicLink fails when a descriptor closed after listing, which the catch
				// ignores.
				assertFalse(fd.toString(), Files.readSymbolicLink(fd.toPath()).equals(file.getCanonicalFile().toPath()));
			} catch (IOException e)
			{
				// closed since it was listed
			}
		}
	}

	/**
	 * Joins name, index and packing for each element, with '|' after each; a missing attribute
	 * gives an empty field.
	 */
	private static String describe(NodeList strings)
	{
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < strings.getLength(); i++)
		{
			Element e = (Element) strings.item(i);
			b.append(e.getAttribute("name")).append(' ').append(e.getAttribute("index")).append(' ').append(e.getAttribute("packing")).append('|');
		}
		return b.toString();
	}
}
