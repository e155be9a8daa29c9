/*
 * Filename filter used when polling the data directory. A file is accepted when its lower-cased
 * name ends with the decoded suffix.
 */
package com.miroria.api.mdata.esaote.mylab;

import java.io.File;
import java.io.FilenameFilter;

class FileExtensionFilter
        implements FilenameFilter {

    final MylabMeasurement owner;

    FileExtensionFilter(MylabMeasurement m) {
        owner = m;
    }

    @Override
    public boolean accept(File dir, String name) {
        // Only the name is checked and dir is ignored, so a subdirectory with a matching name is
        // accepted too.
        return name.toLowerCase().endsWith(suffix);
    }

    private static final String suffix;

    // the string is stored XOR-masked and decoded once at class load
    static {
        String s;
        char[] chars;
        char ch;
        int len, t;
        byte masks[] = new byte[]{
                67, 26, 106, 114, 79
        };

        s = "";
        chars = s.toCharArray();
        len = chars.length;
        for (int i = 0; i < len; i++) {
            ch = chars[i];
            t = masks[i % masks.length];
            ch ^= t;
            chars[i] = ch;
        }
        suffix = new String(chars).intern();
    }
}
