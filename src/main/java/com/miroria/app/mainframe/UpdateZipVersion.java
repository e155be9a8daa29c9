package com.miroria.app.mainframe;

import com.miroria.api.utils.AGlobal;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * UpdateZipVersion
 * Reads the version number from the XML file at the start of a zip file
 * in the user directory.
 */
public class UpdateZipVersion extends DefaultHandler {

	private int version = 0;                // default version
	private String zipFileName = "";


	private static final String[] strings;

	static {
		String[] encodedStrings = { "", "", "" };
		String[] decodedStrings = new String[encodedStrings.length];
		for (int j = 0; j < encodedStrings.length; j++) {
			char[] chars = encodedStrings[j].toCharArray();
			int i = 0;
			// XOR with a five-value rotating key
			while (i < chars.length) {
				int key;
				switch (i % 5) {
				case 0:
					key = 98;
					break;
				case 1:
					key = 24;
					break;
				case 2:
					key = 31;
					break;
				case 3:
					key = 84;
					break;
				default:
					key = 122;
					break;
				}
				chars[i] = (char) (chars[i] ^ key);
				i++;
			}
			decodedStrings[j] = new String(chars).intern();
		}
		strings = decodedStrings;
	}

	public UpdateZipVersion() {
		zipFileName = strings[2];  // default file name
	}

	public UpdateZipVersion(String testZipFileName) {
		zipFileName = testZipFileName;
	}


	String getZipFileName() {
		return zipFileName;
	}

	public int getVersion() {
		try {

			// Get the zip file
			File updateZip = new File(AGlobal.getUserDir(), zipFileName);

			// make sure the file exists
			boolean zipFileOk = updateZip.exists();
			if (MiroriaFrame.bypass) {
				return zipFileOk ? 1 : 0;
			}
			if (!zipFileOk) {
				return version;
			}

			// Get the inputStream for the zip file specified
			InputStream in = new FileInputStream(updateZip);
			ZipInputStream driverZip = new ZipInputStream(in);
			try {
				driverZip.getNextEntry();

				// Parse the first entry; startElement stops the parse once the version is read
				SAXParserFactory factory =
						SAXParserFactory.newInstance();
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				SAXParser saxParser = factory.newSAXParser();
				saxParser.parse(driverZip, this);
			} finally {
				driverZip.close();
			}

		} // try
		catch (Exception e) {
		}
		return version;
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String rawName, Attributes attrs)
			throws SAXException {
		boolean bypass = MiroriaFrame.bypass;

		String trimmed = rawName;

		if (!bypass) {
			if (!rawName.equals(strings[0])) {
				return;
			}
			trimmed = attrs.getValue(strings[1]);
		}

		version = Integer.valueOf(trimmed).intValue();
		throw new SAXException("");   // bail early
	}

	@Override
	public void endElement(String namespaceURI, String localName,
			String rawName)
			throws SAXException {
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
	}

}
