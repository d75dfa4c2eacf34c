/*
 * Loads a host strings XML file into a DOM and gives the editor reads, inserts, deletions and a
 * save that writes the DOM back to the same file. Host strings are the string elements under every
 * channelGroup child of a root toHost element. getHostStrings must run before addHostString,
 * because it records the first channelGroup that new entries are appended to. Before writing,
 * saveFile renumbers each string's index attribute and derives its packing attribute from the
 * string's text.
 */
package com.fenvavio.dsfswv.editors.hoststrings;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SwvHostStringsDocument {

	public final static String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$
	private static String TO_HOST_NAME = "toHost"; //$NON-NLS-1$
	private static String CHANNEL_GROUP_NAME = "channelGroup"; //$NON-NLS-1$
	private static String STRING_NAME = "string"; //$NON-NLS-1$
	private static String INDEX_ATTRIBUTE = "index"; //$NON-NLS-1$
	private static String PACKING_ATTRIBUTE = "packing"; //$NON-NLS-1$
	private static String NEWLINE = "\n"; //$NON-NLS-1$

	private Document document;
	private DocumentBuilder builder;
	private File file;
	private List<Node> hostStrings;
	/**
	 * Set by the first getHostStrings call that finds a channelGroup and kept afterwards;
	 * addHostString appends to it.
	 */
	private Node channelGroup = null;

	SwvHostStringsDocument(File theFile) throws SAXException, IOException {
		DocumentBuilderFactory factory;
		try {
			factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or DTDs referenced by the file
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
			factory.setExpandEntityReferences(false);
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		}
		// Any parse failure propagates to the caller as SAXException or IOException.
		document = builder.parse(theFile);
		file = theFile;
	}

	List<Node> getHostStrings() {
		hostStrings = new ArrayList<Node>();
		Node toHostNode;
		// These are the children of the Document itself, so toHost is found only when it is the
		// root element.
		NodeList rootChildren = document.getChildNodes();
		for (int i = 0; i < rootChildren.getLength(); i++) {
			// Find "toHost" node
			if (rootChildren.item(i).getNodeName().contentEquals(TO_HOST_NAME)) {
				toHostNode = rootChildren.item(i);
			} else {
				continue;
			}

			// Get "toHost" children and search for "channelGroup"
			NodeList toHostChildren = toHostNode.getChildNodes();
			for (int j = 0; j < toHostChildren.getLength(); j++) {
				if (toHostChildren.item(j).getNodeName().contentEquals(CHANNEL_GROUP_NAME)) {
					// Get pointer to (the first) channelGroup node
					if (channelGroup == null) {
						channelGroup = toHostChildren.item(j);
					}
				} else {
					continue;
				}
				// Get "channelGroup" children and search for "string"
				NodeList channelChildren = toHostChildren.item(j).getChildNodes();
				for (int k = 0; k < channelChildren.getLength(); k++) {
					if (channelChildren.item(k).getNodeName().contentEquals(STRING_NAME)) {
						Node node = channelChildren.item(k);
						hostStrings.add(node);
					}
				}
			}
		}
		// A new list is built on every call, so the returned nodes reflect the DOM as it is now,
		// including additions and deletions.
		return hostStrings;
	}

	private void finaliseHostStrings() {
		// Captures the width letter of the first [b], [h] or [w] marker, which may also be written
		// as [b+1] and so on; e.g. "T 0x%[h]04x" yields packing h.
		Pattern regpattern = Pattern.compile("\\[([bhw])(?:\\+1)?\\]"); //$NON-NLS-1$
		Node toHostNode;
		NodeList rootChildren = document.getChildNodes();
		for (int i = 0; i < rootChildren.getLength(); i++) {
			// Find "toHost" node
			if (rootChildren.item(i).getNodeName().contentEquals(TO_HOST_NAME)) {
				toHostNode = rootChildren.item(i);
			} else {
				continue;
			}

			// Get "toHost" children and search for "channelGroup"
			NodeList toHostChildren = toHostNode.getChildNodes();
			for (int j = 0; j < toHostChildren.getLength(); j++) {
				if (!toHostChildren.item(j).getNodeName().contentEquals(CHANNEL_GROUP_NAME)) {
					continue;
				}
				// Get "channelGroup" children and search for "string"
				NodeList channelChildren = toHostChildren.item(j).getChildNodes();
				int k;
				int index;
				// index restarts at 0 for each channelGroup and counts only string elements, so
				// after a deletion the indexes 0, 2, 3 become 0, 1, 2.
				for (k = 0, index = 0; k < channelChildren.getLength(); k++) {
					if (channelChildren.item(k).getNodeName().contentEquals(STRING_NAME)) {
						Node node = channelChildren.item(k);
						String value = node.getTextContent();
						Element element = (Element) node;
						// Renumber index
						element.setAttribute(INDEX_ATTRIBUTE, String.valueOf(index++));
						// Set packing attribute from the format, or remove it if there is none
						Matcher matcher = regpattern.matcher(value);
						if (matcher.find()) {
							element.setAttribute(PACKING_ATTRIBUTE, matcher.group(1));
						} else {
							element.removeAttribute(PACKING_ATTRIBUTE);
						}
					}
				}
			}
		}
	}

	boolean saveFile() {
		// The attributes are finalised in the DOM first, so the in-memory document keeps the new
		// values after the save as well.
		finaliseHostStrings();
		FileWriter output = null;
		try {
			// Each failure path prints the stack trace and returns false, which the editor treats
			// as an unsaved edit.
			output = new FileWriter(file);
		} catch (IOException e2) {
			e2.printStackTrace();
			return false;
		}
		BufferedWriter writer = new BufferedWriter(output);
		StreamResult result = new StreamResult(writer);
		TransformerFactory tfactory = TransformerFactory.newInstance();
		Transformer transformer = null;
		try {
			transformer = tfactory.newTransformer();
		} catch (TransformerConfigurationException e1) {
			e1.printStackTrace();
			close(writer);
			return false;
		}
		DOMSource source = new DOMSource(document);
		try {
			// The default Transformer copies the DOM as it stands, so whitespace text nodes such
			// as the newlines added by addHostString are written unchanged.
			transformer.transform(source, result);
		} catch (TransformerException e) {
			e.printStackTrace();
			close(writer);
			return false;
		}
		return close(writer);
	}

	/**
	 * Closing flushes the BufferedWriter, so a failure here means the file may be incomplete and
	 * saveFile reports false.
	 */
	private static boolean close(BufferedWriter writer) {
		try {
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Index and packing are not set here; saveFile fills them in. The newline text node after the
	 * element keeps one string per line in the written file and lets deleteHostString remove it
	 * together with the element.
	 */
	Node addHostString(String name, String value) {
		Element element = document.createElement(STRING_NAME);
		element.setTextContent(value);
		element.setAttribute(NAME_ATTRIBUTE, name);
		Node node = channelGroup.appendChild(element);
		channelGroup.appendChild(document.createTextNode(NEWLINE));
		return node;
	}

	void deleteHostString(Object hostString) {
		Node node = (Node) hostString;
		Node parent = node.getParentNode();
		Node newline = node.getNextSibling();
		// Only a following text node that is exactly one newline is removed, which matches what
		// addHostString inserts; indentation whitespace from the parsed file is left in place.
		parent.removeChild(node);
		if (newline != null && newline.getNodeType() == Node.TEXT_NODE
				&& newline.getTextContent().contentEquals(NEWLINE)) {
			parent.removeChild(newline);
		}
	}
}
