/*
 * Parses XML documents into DOM trees through JAXP, from a class-path resource or from a given
 * stream. Validation against a schema is optional. Both read methods share one static
 * DocumentBuilderFactory, which configureFactory creates lazily and reconfigures on every call.
 * Each call first clears lastError and then builds a fresh DocumentBuilder with the shared error
 * handler. On any failure the call records the message in lastError, reports it through
 * ErrorReport.process and returns null.
 */
package com.miroria.api.utils;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.ErrorHandler;

public class XSDDocReader {
	private static final String[] STRINGS;

	// The strings are stored XOR-encoded and decoded once at class load
	static {
		String[] encoded = { "", "", "" };
		STRINGS = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++)
			STRINGS[n] = decode(encoded[n]);
	}

	private static String decode(String text) {
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 90;
				break;
			case 1:
				key = 111;
				break;
			case 2:
				key = 39;
				break;
			case 3:
				key = 105;
				break;
			default:
				key = 12;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
	/**
	 * Created once and kept, but its validation settings change with each call's schema argument.
	 */
	private static DocumentBuilderFactory factory;
	/**
	 * Holds the message of the most recent failure, or null after a successful read; getLastError
	 * returns it.
	 */
	private static String lastError;

	public static Document read(String filePath, String schemaLocation) {
		// Using JAXP for reading a document as XSD

		lastError = null;

		Document document = null;
		DocumentBuilder builder;

		// Settings must be applied before newDocumentBuilder, since the builder uses the factory's
		// configuration at the moment it is created.
		configureFactory(schemaLocation);

		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException p) {  
			lastError = p.getMessage();
			ErrorReport.process(p);
			return null;
		}
		builder.setErrorHandler(errorHandler);

		try {
			// Class.getResourceAsStream resolves the path against the factory implementation's
			// class, so only a leading "/" makes it relative to the class-path root. If no
			// resource is found, parse fails, the catch block handles it and the method returns
			// null.
			InputStream inputStream = factory.getClass()
					.getResourceAsStream(filePath);
			document = builder.parse(inputStream);
		} catch (Exception e) {
			lastError = e.getMessage();
			ErrorReport.process(e);
			return null;
		}

		return document;
	}

	public static Document read(InputStream stream, String schemaLocation) {
		// Using JAXP for reading a document as XSD

		lastError = null;

		Document document = null;
		DocumentBuilder builder;

		configureFactory(schemaLocation);

		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException p) {
			lastError = p.getMessage();
			ErrorReport.process(p);
			return null;
		}
		builder.setErrorHandler(errorHandler);

		try {
			document = builder.parse(stream);
		} catch (Exception e) {
			lastError = e.getMessage();
			ErrorReport.process(e);
			return null;
		}

		return document;
	}

	private static void configureFactory(String schemaLocation) {
		// These features and this attribute are set only when the factory is first created, and
		// they stay in place on later calls.
		if (factory == null) {
			factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities of the parsed documents
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException pc) {
				pc.printStackTrace();
			}
			try {
				factory.setAttribute(STRINGS[2], STRINGS[0]);
			} catch( IllegalArgumentException ig ) {
				ig.printStackTrace() ;
			}
		}
		if (schemaLocation != null) {
			factory.setNamespaceAware(true);
			factory.setValidating(true);
			// Validating, namespace-aware parsing, with a newly opened stream for the schema
			// resource supplied as a factory attribute on each call.
			factory.setAttribute(STRINGS[1], factory.getClass()
					.getResourceAsStream(schemaLocation));
		} else {
			factory.setNamespaceAware(false);
			factory.setValidating(false);
			// Clearing the attribute keeps a schema set by an earlier call from applying to an
			// unvalidated read.
			factory.setAttribute(STRINGS[1], null);
		}
	}

	public static String getLastError() {
		return lastError;
	}

	/**
	 * Installed on every builder, so parse problems reported during parsing go to this handler.
	 */
	static ErrorHandler errorHandler = new SchemaErrorHandler();
	
}
