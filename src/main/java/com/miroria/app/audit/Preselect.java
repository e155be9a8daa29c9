/*
 * Holds a preselection made of a count and an optional start and end date. The dates are converted
 * to java.sql.Date on construction, and toString joins the parts that are set into one label
 * string.
 */
package com.miroria.app.audit;

import java.sql.Date;

public class Preselect {
    public int count;
    public Date startDate;
    public Date endDate;

    private static final String[] strings = {
        decode(""), decode(""), decode(""), decode("")
    };

    /**
     * Decodes the XOR-obfuscated string constants of this class.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 124;
                    break;
                case 1:
                    key = 32;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 17;
                    break;
                default:
                    key = 14;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }


    /**
     * While AuditFrame.loaded is false, each non-null date is copied by its millisecond value into
     * a java.sql.Date, and a null argument leaves the matching field null.
     */
    Preselect(int n, java.util.Date d1, java.util.Date d2) {
        count = n;
        boolean controlFlag = AuditFrame.loaded;
        if (!controlFlag && d1 != null)
            startDate = new Date(d1.getTime());
        if (controlFlag ? d1 != null : d2 != null)
            endDate = new Date(d2.getTime());
    }


    @Override
    public String toString() {
        // While AuditFrame.loaded is false, appends the count only when it is positive, then the
        // start and end dates each behind its own label. The separator goes between parts and once
        // more after the last part; with count 0 and both dates null the result is "".
        StringBuilder s = new StringBuilder();
        boolean controlFlag = AuditFrame.loaded;

        if (!controlFlag && count > 0)
            s.append(strings[3] + count);
        if (!controlFlag && startDate != null) {
            if (s.length() > 0)
                s.append(strings[2]);
            s.append(strings[1]);
            // Concatenation uses java.sql.Date.toString, which gives the yyyy-mm-dd form.
            s.append(startDate + "");
        }
        if (!controlFlag && endDate != null) {
            if (s.length() > 0)
                s.append(strings[2]);
            s.append(strings[0]);
            s.append(endDate + "");
        }
        if (!controlFlag && s.length() > 0)
            s.append(strings[2]);

        return s.toString();
    }
}
