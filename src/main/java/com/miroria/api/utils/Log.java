/*
 * Opens an append-mode log file for one named log in a directory under the user's directory and
 * hands it out as a PrintStream. The constructor rotates the file once it exceeds a byte limit:
 * the oversized file is renamed to a backup name, replacing any older backup, and a fresh file
 * begins with a version header. Output goes through LimitedPrintStream, which also receives this
 * Log.
 */
package com.miroria.api.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class Log {

	protected String name;
	protected int length;

	protected LimitedPrintStream p;
	protected File f;

	public Log(String name) {
		// The default limit is 32000 bytes.
		this(name, 32000);
	}

	public Log(String name, int length) {
		this.name = name;
		this.length = length;

		String base = AGlobal.getUserDir() + strings[5];

		File file = new File(base);
		boolean init = false;
		if (!file.exists()) {
			file.mkdir();
		}

		try {
			f = new File(base, strings[1] + name + strings[4]);

			if (f.exists()) {
				// Size is checked against length only when a Log is constructed.
				boolean size = (f.length() > this.length);
				if (size) {
					// Rotate the full log and start a new one
					File old = new File(base, strings[3] + name + strings[4]);
					if (old.exists())
						old.delete();

					f.renameTo(old);
					f = new File(base, strings[1] + name + strings[4]);
					init = true;
				}
			}

			p = new LimitedPrintStream(this, new FileOutputStream(f.getAbsolutePath(), true));

			if (init) {
				Version ver = new Version();
				ver.read(strings[0]);

				p.println(strings[2] + ver.getVersionString());
				p.println();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public PrintStream getStream() {
		// Null if opening the file threw an IOException.
		return p;
	}

	private static final String[] strings;
	static {
		// Decodes the XOR-obfuscated message strings
		String[] s = new String[6];

		for (int i = 0; i < s.length; i++) {
			String st = "";
			char[] chars = st.toCharArray();
			for (int j = 0; j < chars.length; j++) {
				chars[j] ^= (j % 5 == 0) ? 104
						: ((j % 5 == 1) ? 66 : ((j % 5 == 2) ? 110 : ((j % 5 == 3) ? 112 : 106)));
			}

			s[i] = new String(chars).intern();
		}

		strings = s;
	}
}
