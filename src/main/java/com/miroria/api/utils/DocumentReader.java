package com.miroria.api.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Reads XML documents into DOM Documents.
 */
public class DocumentReader {

	boolean isFileUrl = false;

	public DocumentReader(String operation, boolean validating) {
		name = operation;
		this.validating = validating;
		if (version == null) {
			version = new Version();
			version.read();
		}
	}

	/**
	 * Reads an XML document from the named local filePath. Any problems are caught and reported through ErrorReport.
	 * 
	 * @param path
	 *            the filePath of the file to read.
	 * @return a new DOM Document, or <b>null</b> if anything goes wrong.
	 */
	public Document readDocument(String path) {
		return readDocument(new File(path));
	}

	public Document readDocument(File file) {

		if (!file.exists()) {
			System.err.println(name + messages[2] + file.getPath());
			return null;
		}

		String path = messages[0] + file.getAbsolutePath();

		// we will replace backslashes with forward slashes if
		// they are needed
		if (File.separatorChar == '\\') {
			// assume windows
			path = path.replace('\\', '/');
		}

		isFileUrl = path.startsWith(messages[1]);

		// runtimes below minor version 5 get an InputSource for the path,
		// except minor version 4 with a sub version above 1, which get the file
		if (version.getMinorVersion() < 5) {
			if (version.getMinorVersion() == 4 && version.getSubVersion() > 1) {
				return parseQuietly(file);
			}
			return parseQuietly(new InputSource(path));
		}

		return parseQuietly(file);
	}

	public Document readDocument(InputStream in) {
		isFileUrl = false;
		return parseQuietly(in);
	}

	public void setDTDResource(String name) {
		dtdResource = name;
	}

	/**
	 * Reads an XML document from an input stream. Any problems are thrown to the caller.
	 * 
	 * @param in
	 *            the inputstream to read the document from
	 * @return a new DOM Document
	 */
	public Document read(InputStream in) throws IOException, ParserConfigurationException, SAXException {
		isFileUrl = false;
		return parse(in);
	}

	private Document parse(Object o) throws IOException, ParserConfigurationException, SAXException {

		lastError = null;
		try {
			if (documentBuilder == null) {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setValidating(validating);

				factory.setNamespaceAware(isNameSpaceAware());

				documentBuilder = factory.newDocumentBuilder();
				documentBuilder.setErrorHandler(new ErrorHandlerImpl(this));
				documentBuilder.setEntityResolver(new EntityResolverImpl(this));
			}

			if (o instanceof File) {
				return documentBuilder.parse((File) o);
			}

			else if (o instanceof InputStream) {
				return documentBuilder.parse((InputStream) o);
			}
			else if (o instanceof InputSource) {
				return documentBuilder.parse((InputSource) o);
			}
			return null;
		} catch (SAXParseException ex) {
			String uri = ex.getSystemId();

			lastError = messages[5];

			if (uri != null && !uri.equals(messages[4]))
			{
				lastError = lastError + messages[9] + uri + messages[3] + ex.getLineNumber() + "\n" + ex.getMessage();
			} else {
				lastError += messages[6] + ex.getLineNumber() + "\n" + ex.getMessage();
			}

			throw new SAXParseException(name = (messages[8] + lastError), null, ex);

		} catch (SAXException ex) {
			Exception t = ex.getException();
			if (t == null) {
				t = ex;
			}
			throw new SAXException(messages[7] + t.getMessage(), ex);
		}

	}

	private Document parseQuietly(Object in) {
		lastError = null;
		try {
			return parse(in);
		} catch (Throwable t) {
			ErrorReport.process(t, name);
		}
		return null;
	}

	public String getLastError() {
		return lastError;
	}

	/**
	 * All namespace is turned off when starts up. Before parsing call setNameSpaceAware(true) if you want the parse to be namespace aware.
	 * 
	 * @return true if this DocumentReader is set to support namespaces
	 */
	public boolean isNameSpaceAware() {
		return namespaceAware;
	}

	/**
	 * Sets whether namespaces are supported; the default is false.
	 * 
	 * @param namespaceAware
	 *            true to support namespaces
	 */
	public void setNameSpaceAware(boolean namespaceAware) {
		this.namespaceAware = namespaceAware;
	}

	/**
	 * Whether the parser is namespace aware.
	 */
	private boolean namespaceAware;

	/**
	 * Last error created when reading.
	 */
	protected String lastError;

	/**
	 * Name used for displayed error messages.
	 */
	protected String name;

	/**
	 * The validation setting to use for the parser.
	 */
	protected boolean validating = false;

	/**
	 * the DocumentBuilder used for parsing, created on first use.
	 */
	protected DocumentBuilder documentBuilder;

	protected String dtdResource;

	private static Version version;

	private static final String[] messages;

	// decodes the string constants
	static {
		String[] encoded = { "", "", "", "", "", "", "", "", "", "" };
		messages = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			int i = 0;
			while (i < chars.length) {
				int key;
				switch (i % 5) {
				case 0:
					key = 113;
					break;
				case 1:
					key = 7;
					break;
				case 2:
					key = 88;
					break;
				case 3:
					key = 99;
					break;
				default:
					key = 34;
					break;
				}
				chars[i] = (char) (chars[i] ^ key);
				i++;
			}
			messages[n] = new String(chars).intern();
		}
	}
}
