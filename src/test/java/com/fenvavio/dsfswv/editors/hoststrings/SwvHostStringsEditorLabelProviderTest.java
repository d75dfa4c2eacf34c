/*
 * Builds bare string elements from a name attribute and text, and checks which registry image the
 * label provider returns for column 0. A valid %[h] parameter or a "%%" gets the plain icon; a
 * stray "%d" or an empty name gets the warning icon.
 */
package com.fenvavio.dsfswv.editors.hoststrings;

import static org.junit.Assert.assertEquals;

import com.fenvavio.dsfswv.TestPlugin;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SwvHostStringsEditorLabelProviderTest
{
	/** The warning icon marks an empty name and a '%' that is neither a %[b|h|w] parameter nor "%%". */
	@Test
	public void warningOnEmptyNameOrBadFormat() throws Exception
	{
		// Makes sure a display exists on this thread before the plug-in's image registry is used.
		Display.getDefault();
		ImageRegistry images = TestPlugin.start().getImageRegistry();
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		String[][] cases = { { "tick", "tick 0x%[h]04x", "hoststrings" }, { "full", "100%% full", "hoststrings" },
				{ "bad", "bad %d", "hoststrings.warning" }, { "", "no name", "hoststrings.warning" } };
		for (String[] c : cases)
		{
			Element string = document.createElement("string");
			string.setAttribute(SwvHostStringsDocument.NAME_ATTRIBUTE, c[0]);
			string.setTextContent(c[1]);
			// The case's text is the failure message, so a failing case names itself.
			assertEquals(c[1], images.get(c[2]), new SwvHostStringsEditorLabelProvider().getColumnImage(string, 0));
		}
	}
}
