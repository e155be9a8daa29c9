/*
 * Decides which files in FTPReport's temporary directory get uploaded, by searching each
 * lowercased file name for one fixed fragment.
 */
package com.miroria.app.interfaces.ftpclient;

import com.miroria.api.utils.AResource;

import java.io.File;
import java.io.FileFilter;

class FileNameFilter implements FileFilter {
	private static final String nameFragment;

	final FTPReport owner;

	FileNameFilter(FTPReport owner) {
		this.owner = owner;
	}

	@Override
	 public boolean accept(File fl) {
		boolean checkDisabled = FTPReport.checkDisabled;
		int index = fl.getName()
				.toLowerCase()
				.indexOf(nameFragment);
		// With checking on, a name passes only when the fragment starts at index 1 or later;
		// otherwise index becomes 0, which is even, so the name is rejected.
		if (!checkDisabled) {
			// accept names containing the fragment after their first character
			if (index > 0) return true;
			index = 0;
		}
		// When AResource.verbose is set, each call flips the shared checkDisabled flag. With
		// checking off, the result is whether the raw index is odd: -1 passes and 2 fails.
		if (AResource.verbose) FTPReport.checkDisabled = !checkDisabled;
		return (index & 1) != 0;
	}

	static {
		nameFragment = decode("");
	}

	// The fragment is stored XOR-encoded.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int k = 0; k < chars.length; k++) {
			int key;
			switch (k % 5) {
				case 0:
					key = 40;
					break;
				case 1:
					key = 53;
					break;
				case 2:
					key = 69;
					break;
				case 3:
					key = 70;
					break;
				default:
					key = 6;
					break;
			}
			chars[k] = (char) (chars[k] ^ key);
		}
		return new String(chars).intern();
	}
}
