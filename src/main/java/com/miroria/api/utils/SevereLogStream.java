/*
 * Print stream that turns printed text into SEVERE records on a ServiceLog instead of writing
 * bytes out.
 */
package com.miroria.api.utils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.logging.Level;

class SevereLogStream extends PrintStream {
	final ServiceLog outer;

	SevereLogStream(ServiceLog log) {
		// The byte buffer only satisfies the constructor; the overridden methods send their output
		// to the log.
		super(new ByteArrayOutputStream());
		outer = log;
	}

	@Override
	public void print(Object x) {
		outer.severe(x.toString());
	}

	@Override
	public void println(Object x) {
		// Throwables go to the log with the exception attached, so its stack trace is kept.
		if (x instanceof Throwable)
			outer.log(Level.SEVERE, "", (Throwable) x);
		else
			outer.severe(x.toString());
	}

	@Override
	public void write(byte[] buf, int off, int len) {
		// Trimming and skipping empty text drops chunks that are only whitespace, such as a bare
		// line separator.
		String text = new String(buf, off, len).trim();
		if (text.length() > 0)
			outer.severe(text);
	}
}
