/*
 * Filters directory listings to files whose lowercased names begin with a fixed prefix that is
 * decoded once, when the class is loaded.
 */
package com.miroria.app.diary;

import java.io.File;
import java.io.FilenameFilter;

class PrefixFilenameFilter implements FilenameFilter {

    /**
     * File name prefix.
     */
    private static final String prefix;

    // Decode the stored prefix.

    static {
        // Each character is XORed with one of five keys, chosen by its position modulo 5, to yield
        // the prefix.
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 7;
                    break;
                case 2:
                    key = 63;
                    break;
                case 3:
                    key = 99;
                    break;
                default:
                    key = 47;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        prefix = new String(chars).intern();
    }

    final DiaryExportMenu exporter;

    PrefixFilenameFilter(DiaryExportMenu exporter) {
        this.exporter = exporter;
    }

    @Override
    public boolean accept(File dir, String name) {
        // Only the file name is lowercased, so a prefix containing uppercase characters could
        // never match.
        name = name.toLowerCase();
        return name.startsWith(prefix);
    }

}
