/*
 * Print stream that caps the log file's size. Each println(String) checks the length of outer.f
 * afterwards and, past the limit, writes the notice once and then drops every later line.
 */
package com.miroria.api.utils;

import java.io.OutputStream;
import java.io.PrintStream;

class LimitedPrintStream extends PrintStream {

	private final static String truncatedNotice;

	// The notice is stored XOR-encoded and decoded once at class load
	static {
		char[] seq = "".toCharArray();
		for (int i = 0; i < seq.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 99;
				break;
			case 1:
				key = 57;
				break;
			case 2:
				key = 120;
				break;
			case 3:
				key = 94;
				break;
			default:
				key = 112;
				break;
			}
			seq[i] = (char) (seq[i] ^ key);
		}
		truncatedNotice = new String(seq).intern();
	}

	private final Log outer;

	public LimitedPrintStream(Log log, OutputStream out) {
		// Autoflush is on, and each println also flushes, so the file length read afterwards
		// includes the line just written.
		super(out, true);
		outer = log;
	}

	@Override
	public void println(String x) {
		if (limitReached)
			return;
		super.println(x);
		this.flush();
		final long fileSize = outer.f.length();
		// The limit is five times outer.length; with outer.length at 1000, output stops after the
		// file first grows past 5000.
		final long overFlowSize = outer.length * 5;
		if (fileSize > overFlowSize) {
			super.println(truncatedNotice);
			// The flag is set after the notice is printed, so the notice itself gets past the
			// guard exactly once.
			limitReached = true;
		}
	}

	boolean limitReached = false;
}
