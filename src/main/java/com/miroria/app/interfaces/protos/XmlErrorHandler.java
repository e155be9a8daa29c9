/*
 * SAX error handler for XML parsing: error rethrows the exception, and warning prints the line
 * number, system id and message to standard error. The message labels come from a static
 * cleartexts table filled at class load through getTrueValue.
 */
package com.miroria.app.interfaces.protos;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

final class XmlErrorHandler implements ErrorHandler {

	/**
	 * Labels by position: 1 comes before the line number, 0 before the system id and 2 before the
	 * message.
	 */
	private static final String[] cleartexts;

	static {
		final String[] ciphertexts = { "", "", "" };
		cleartexts = new String[ciphertexts.length];
		for (int cloop = 0; cloop < ciphertexts.length; cloop++) {
			cleartexts[cloop] = getTrueValue(ciphertexts[cloop]);
		}
	}

	public void fatalError(final SAXParseException e) throws SAXException {
	}

	public void error(final SAXParseException e) throws SAXParseException {
		// Rethrowing ends the parse with this exception instead of letting the parser carry on.
		throw e;
	}

	public void warning(final SAXParseException e) throws SAXParseException {

		/*
		 * Prints the warning to standard error
		 */
		System.err.println(cleartexts[1] + e.getLineNumber()
				+ cleartexts[0] + e.getSystemId());

		// The message goes on its own line after the location line.
		System.err.println(cleartexts[2] + e.getMessage());

	}

	private static final String getTrueValue(final String text) {

		// Same position-keyed XOR pass as in ProtosPatient, but with its own five keys.
		final char[] newcrypt = text.toCharArray();

		// Example: index 6 gives 6 % 5 = 1, so that char is XORed with 86.
		for (int mloop = 0; mloop < newcrypt.length; mloop++) {

			final int mod = mloop % 5; // five-character repeating key

			switch (mod) {
				case 0:
					newcrypt[mloop] ^= 68;
					break;

				case 1:
					newcrypt[mloop] ^= 86;
					break;

				case 2:
					newcrypt[mloop] ^= 28;
					break;

				case 3:
					newcrypt[mloop] ^= 50;
					break;

				default:
					newcrypt[mloop] ^= 99;
					break;
			}
		}

		// intern returns the pooled copy, so equal labels share one instance.
		return new String(newcrypt).intern();
	}

}
