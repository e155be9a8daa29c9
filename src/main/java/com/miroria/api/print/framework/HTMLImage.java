/*
 * Pairs an image file with a content id built from the local time at construction. The id joins
 * year, month, day, a dot, hour, minute, second and milliseconds. The middle fields go through a
 * shared DecimalFormat whose pattern comes from a static string table, and a fixed suffix from the
 * same table is appended at the end.
 */
package com.miroria.api.print.framework;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Calendar;

public class HTMLImage {

    private String cid;
    private File file;
    /**
     * Shared by all instances and created in the static initializer only after the table is
     * filled.
     */
    private static DecimalFormat dateFormat;

    HTMLImage(File file) {
        this.file = file;
        generateCid();
    }

    /**
     * Year and milliseconds are appended unformatted. The month is shifted by 1 because Calendar
     * months start at 0, so March (2) becomes 3.
     */
    private void generateCid() {
        StringBuffer sb = new StringBuffer();
        // One Calendar snapshot keeps every field from the same instant.
        Calendar c = Calendar.getInstance();
        sb.append(c.get(Calendar.YEAR));
        sb.append(dateFormat.format(c.get(Calendar.MONTH) + 1));
        sb.append(dateFormat.format(c.get(Calendar.DAY_OF_MONTH)));
        sb.append('.');
        sb.append(dateFormat.format(c.get(Calendar.HOUR_OF_DAY)));
        sb.append(dateFormat.format(c.get(Calendar.MINUTE)));
        sb.append(dateFormat.format(c.get(Calendar.SECOND)));
        sb.append(c.get(Calendar.MILLISECOND));
        sb.append(strings[0]);
        cid = sb.toString();
    }

    public String getCid() {
        return cid;
    }

    public File getFile() {
        return file;
    }
    private static final String[] strings;

    // decodes the XOR-obfuscated string table
    static {
        // Uses the same XOR scheme with a two-slot state machine: step -1 fills slot 0, then step
        // 0 fills slot 1 and stops.
        String[] table = new String[2];
        int slot = 0;
        String encoded = "";
        int step = -1;
        decode:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            while (pos < length) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 10;
                        break;
                    case 1:
                        key = 66;
                        break;
                    case 2:
                        key = 78;
                        break;
                    case 3:
                        key = 18;
                        break;
                    default:
                        key = 3;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            }
            String value = new String(chars).intern();
            switch (step) {
                case 0:
                    table[slot] = value;
                    break decode;
                default:
                    table[slot] = value;
                    slot = 1;
                    encoded = "";
                    step = 0;
                    continue;
            }
        }
        strings = table;
        // Built here because it needs slot 1 as its pattern; generateCid fails if this is still
        // null.
        dateFormat = new DecimalFormat(strings[1]);
    }

}
