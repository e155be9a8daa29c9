/*
 * Filters directory listings to file names ending with a fixed extension, ignoring the directory
 * argument.
 */
package com.miroria.api.mdata.esaote.technos;

import java.io.File;
import java.io.FilenameFilter;

class ExtensionFilter implements FilenameFilter {
    /**
     * Stored for the owning measurement but not read by accept.
     */
    final TechnosMeasurement measurement;

    ExtensionFilter(TechnosMeasurement measurement) {
        this.measurement = measurement;
    }

    @Override
    public boolean accept(File file, String filename) {
        // Only the file name is lowercased, so the comparison ignores case on the name side and
        // can match only if the stored extension constant is itself lowercase; a name equal to
        // just the extension also passes.
        return filename.toLowerCase().endsWith(extension);
    }

    private static final String extension = decode("");

    /** Restores a string stored XOR-masked with a five-step key. */
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 10;
                    break;
                case 1:
                    key = 40;
                    break;
                case 2:
                    key = 33;
                    break;
                case 3:
                    key = 118;
                    break;
                default:
                    key = 104;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
