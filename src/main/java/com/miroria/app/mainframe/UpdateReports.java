/*
 * Reads a property naming update folders, resolves relative paths against the user directory, and
 * runs every file in each folder whose name has the expected prefix and suffix through
 * processFile. Each file is parsed into a DOM. One specially named file goes to addMarkerElement,
 * which puts a marker element first under the root. Any other file gets a copy of its first
 * matching report element, inserted just before that element. A file is rewritten through
 * saveDocument only when it was changed, and a file that already holds a marker is left alone, so
 * running the update again does nothing.
 */
package com.miroria.app.mainframe;

import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.DocumentReader;
import com.miroria.api.utils.ErrorReport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UpdateReports {

	/**
	 * Lookup table indexed by fixed positions throughout the class, filled once by the static
	 * initializer below.
	 */
	private static final String[] strings;

	static {
		String[] encodedStrings = {
				"", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", ""
		};
		String[] decodedStrings = new String[encodedStrings.length];
		for (int j = 0; j < encodedStrings.length; j++) {
			char[] chars = encodedStrings[j].toCharArray();
			int i = 0;
			// XOR with a five-value rotating key
			while (i < chars.length) {
				int key;
				// The key depends only on the character position modulo 5; for example the
				// character at index 7 uses the key for 7 % 5 = 2, which is 52.
				switch (i % 5) {
				case 0:
					key = 70;
					break;
				case 1:
					key = 59;
					break;
				case 2:
					key = 52;
					break;
				case 3:
					key = 31;
					break;
				default:
					key = 49;
					break;
				}
				chars[i] = (char) (chars[i] ^ key);
				i++;
			}
			// Interning makes equal decoded strings share one instance.
			decodedStrings[j] = new String(chars).intern();
		}
		strings = decodedStrings;
	}

	/**
	 * Folders are processed in list order; an exception from any folder stops the remaining ones
	 * and reaches the caller.
	 */
	static void updateAll() throws Exception {
		boolean bypass = MiroriaFrame.bypass;
		Iterator updFoldersIter = loadUpdateFiles().iterator();

		while (updFoldersIter.hasNext()) {
			File updFolder = (File) updFoldersIter.next();
			processFolder(updFolder);
			if (bypass) {
				break;
			}
		}
	}

	private static ArrayList<File> loadUpdateFiles() {
		boolean bypass = MiroriaFrame.bypass;
		String updXml = AProperties.get(strings[23], strings[5]);
		// With an empty delimiter set, the tokenizer returns the whole property value as one
		// token, or no token when the value is empty.
		StringTokenizer updTok = new StringTokenizer(updXml, "");
		ArrayList list = new ArrayList();

		while (updTok.hasMoreTokens()) {
			String updFile = updTok.nextToken().trim();
			File fileFusing = new File(updFile);
			boolean fileOk = fileFusing.isAbsolute();
			if (!bypass) {
				if (!fileOk) {
					// A relative entry such as "upd" becomes a file named "upd" under the user
					// directory.
					fileFusing = new File(AGlobal.getUserDir(), updFile);
				}
				list.add(fileFusing);
			}
			if (bypass) {
				break;
			}
		}

		return list;
	}

	private static void processFolder(File folder) throws Exception {
		boolean bypass = MiroriaFrame.bypass;
		File[] files = folder.listFiles();
		if (!bypass) {
			// listFiles returns null for a path that is not a readable directory, so such folders
			// are skipped.
			if (files == null) {
				return;
			}
		}

		// Files are visited in the order listFiles returns them, which is not guaranteed to be
		// sorted.
		int fileCount = files.length;
		int index = 0;

		while (index < fileCount) {
			File subFile = files[index];
			String name = subFile.getName();
			if (!bypass) {
				if (name.startsWith(strings[5]) && name.endsWith(strings[6])) {
					processFile(subFile);
				}
				++index;
			}
			if (bypass) {
				break;
			}
		}
	}

	private static void processFile(File file) throws Exception {
		boolean bypass = MiroriaFrame.bypass;
		DocumentReader reader = new DocumentReader(strings[19], false);
		Document document = null;

		try {
			// A parse failure is reported and leaves document null, so the file is skipped below.
			document = reader.readDocument(file);
		} catch (Exception e) {
			ErrorReport.process(e);
		}

		if (!bypass) {
			if (document == null) {
				return;
			}

			// Normalizing merges adjacent text nodes before the children are scanned.
			document.normalize();
			if (file.getName().equalsIgnoreCase(strings[20])) {
				addMarkerElement(file, document);
				return;
			}
		}

		Element root = document.getDocumentElement();
		AttributeMap attrMap = new AttributeMap(root.getAttributes());
		NodeList subNodes = root.getChildNodes();

		boolean alreadyContainsMarkerElement = false;

		// First pass: if any report's type attribute, lowercased, already ends with the marker
		// suffix, the file was updated before and is not touched again.
		int i;
		for (i = 0; i < subNodes.getLength(); ++i) {
			Node subNode = subNodes.item(i);
			String subNodeName = subNode.getNodeName();
			if (bypass) {
				break;
			}
			if (!subNodeName.equals(strings[17])) {
				continue;
			}
			attrMap.setNamedNodeMap(subNode.getAttributes());
			String nType = attrMap.getString(strings[15]).toLowerCase();
			if (nType.endsWith(strings[16])) {
				alreadyContainsMarkerElement = true;
				break;
			}
		}

		if (!bypass) {
			if (alreadyContainsMarkerElement) {
				return;
			}
		}
		// Second pass: only the first report whose type ends with strings[22] is copied.
		for (i = 0; i < subNodes.getLength(); ++i) {
			Node subNode = subNodes.item(i);
			String subNodeName = subNode.getNodeName();
			if (bypass) {
				break;
			}

			if (!subNodeName.equals(strings[17])) {
				continue;
			}
			attrMap.setNamedNodeMap(subNode.getAttributes());
			String nType = attrMap.getString(strings[15]).toLowerCase();

			if (nType.endsWith(strings[22])) {
				Element newReport = document.createElement(strings[17]);

				for (int a = 0; a < subNode.getAttributes().getLength(); ++a) {
					Node attribt = subNode.getAttributes().item(a);
					String attrName = attribt.getNodeName();
					String attrValue = attribt.getNodeValue();
					if (attrName.equals(strings[15])) {
						int indexA = attrValue.indexOf(strings[22]);
						// The type keeps the text before the first occurrence of strings[22] and
						// gets strings[16] appended; with suffix S and replacement R, "abcS"
						// becomes "abcR".
						attrValue = attrValue.substring(0, indexA) + strings[16];
					}

					newReport.setAttribute(attrName, attrValue);
				}

				newReport.setAttribute(strings[18], strings[21]);
				((Element) subNode).setAttribute(strings[18], strings[10]);
				// Inserting before the original puts the copy first in document order.
				root.insertBefore(newReport, subNode);
				saveDocument(file, document);
				// only the first matching report is copied
				return;
			}
		}
	}

	/**
	 * Adds one marker report at the front of the root unless one already exists. It then sets the
	 * strings[18] attribute of each report whose type ends with either of two suffixes, and saves.
	 */
	private static void addMarkerElement(File file, Document document) throws Exception {
		boolean bypass = MiroriaFrame.bypass;
		Element root = document.getDocumentElement();
		AttributeMap attrMap = new AttributeMap(root.getAttributes());
		NodeList subNodes = root.getChildNodes();

		boolean containsMarkerElement = false;

		String subNodeName;
		for (int i = 0; i < subNodes.getLength(); ++i) {
			Node subNode = subNodes.item(i);
			subNodeName = subNode.getNodeName();
			if (bypass) {
				break;
			}

			if (!subNodeName.equals(strings[17])) {
				continue;
			}

			attrMap.setNamedNodeMap(subNode.getAttributes());
			String nType = attrMap.getString(strings[15]).toLowerCase();
			if (nType.endsWith(strings[16])) {
				containsMarkerElement = true;
				break;
			}
		}

		if (containsMarkerElement) {
			return;
		}

		Element markerElement = document.createElement(strings[17]);
		markerElement.setAttribute(strings[15], strings[7]);
		markerElement.setAttribute(strings[9], strings[8]);
		markerElement.setAttribute(strings[13], "");
		markerElement.setAttribute(strings[18], strings[14]);
		// When the root has no children, item(0) is null and insertBefore appends instead.
		root.insertBefore(markerElement, subNodes.item(0));

		// The child list is live, so this loop also visits the marker just inserted at index 0.
		for (int i = 0; i < subNodes.getLength(); ++i) {
			Node subNode = subNodes.item(i);
			if (bypass) {
				return;
			}
			subNodeName = subNode.getNodeName();
			if (subNodeName.equals(strings[17])) {
				attrMap.setNamedNodeMap(subNode.getAttributes());
				String nType = attrMap.getString(strings[15]).toLowerCase();
				boolean shouldTag = nType.endsWith(strings[12]);

				if (shouldTag) {
					subNode.getAttributes().getNamedItem(strings[18]).setNodeValue(strings[10]);
				} else {
					shouldTag = nType.endsWith(strings[11]);

					if (shouldTag) {
						subNode.getAttributes().getNamedItem(strings[18]).setNodeValue(strings[10]);
					}
				}
			}
		}
		saveDocument(file, document);
	}

	private static void saveDocument(File file, Document document) throws Exception {
		// The encoding declared by the source document is used both by the transformer and by the
		// PrintStream, so the written bytes match the XML declaration.
		String xmlEncoding = document.getXmlEncoding();
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		transformerFactory.setAttribute(strings[3], 4);
		Transformer transformer = transformerFactory.newTransformer();
		transformer.setOutputProperty(strings[2], xmlEncoding);
		transformer.setOutputProperty(strings[0], strings[4]);
		transformer.setOutputProperty(strings[1], "");
		DOMSource domSource = new DOMSource(document);
		// Opening the output stream truncates the existing file before the transform writes to it.
		PrintStream printStream = new PrintStream(new FileOutputStream(file), true, xmlEncoding);
		StreamResult streamResult = new StreamResult(printStream);
		transformer.transform(domSource, streamResult);
		printStream.close();
	}
}
