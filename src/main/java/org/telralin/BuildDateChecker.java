/*
 * Finds the newest last-modified time among a given executable date and the direct children of two
 * directories whose paths come from system properties, and caches it in a static field. On its
 * first call, resolveDate seeds that cache through initialize, which runs updateLatestDate once
 * for each directory. It then prints a notice if a file turned out newer than the executable date.
 * Later calls return the cached value unchanged.
 */
package org.telralin;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

class BuildDateChecker {
	private static Date latestFileDate;
    private final static String[] strings;

	/**
	 * A null argument falls back to the current time. Once latestFileDate is set, the argument is
	 * ignored entirely.
	 */
	static Date resolveDate(Date executableDate) {
		if (latestFileDate == null) {
			if (executableDate == null) {
				executableDate = new Date();
			}
			initialize(executableDate);
			// after() is strict, so a file stamped exactly at the executable time prints nothing.
			if (latestFileDate.after(executableDate)) {
				System.out.println(BuildDateChecker.strings[0] +
					DateFormat.getDateInstance().format(latestFileDate));
			}
		}
		return latestFileDate;
	}

	private static void initialize(Date executableDate) {
		// Seeding with the executable date means the result is never earlier than it.
		latestFileDate = executableDate;

    	String directoryPath = System.getProperty(BuildDateChecker.strings[1]);
		File someFile = new File(directoryPath);
		updateLatestDate(someFile);
		directoryPath = System.getProperty(BuildDateChecker.strings[2]);
		someFile = new File(directoryPath);
		updateLatestDate(someFile);
	}

	private static void updateLatestDate(File someFile) {
		// Only direct children are compared: subdirectories are not descended into, though a
		// subdirectory's own timestamp counts.
		final File[] childFiles = someFile.listFiles();
		for (final File childFile : childFiles) {
			final long fileLong 		= childFile.lastModified();
			final long latestFileLong 	= latestFileDate.getTime();
			if (fileLong > latestFileLong) {
				final long longTime 		= childFile.lastModified();
				latestFileDate 				= new Date(longTime);
			}
		}
	}

    // decodes the class's string table
    static {
        final String[] data = new String[3];
        int slot = 0;
        String encoded = "";
        int stage = -1;
        // Each pass XORs the chars of encoded with a key picked by position modulo 5 and stores
        // the interned result at slot. Stage -1 then leads to slot 1, stage 0 to slot 2, and stage
        // 1 ends the loop, filling slots 0 to 2 in order.
        decode: while (true) {
            final char[] chars = encoded.toCharArray();
            int pos = 0;
            while (pos < chars.length) {
                final int key;
                switch (pos % 5) {
                    case 0:
                        key = 81;
                        break;
                    case 1:
                        key = 50;
                        break;
                    case 2:
                        key = 9;
                        break;
                    case 3:
                        key = 116;
                        break;
                    default:
                        key = 127;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            }
            data[slot] = new String(chars).intern();
            switch (stage) {
                case 0:
                    slot = 2;
                    encoded = "";
                    stage = 1;
                    continue decode;
                case 1:
                    break decode;
                default:
                    slot = 1;
                    encoded = "";
                    stage = 0;
                    continue decode;
            }
        }
        strings = data;
    }
}
