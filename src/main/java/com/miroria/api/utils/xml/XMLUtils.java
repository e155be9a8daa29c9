/*
 * Static helpers that turn strings into output text for XMLOutputStream. format replaces the five
 * markup characters with entries from a string table and turns each whitespace character into a
 * space. convertChars keeps ASCII characters and rewrites every other char as a table prefix
 * followed by its hex code. Both return the input unchanged when XMLOutputStream.debug is set.
 */
package com.miroria.api.utils.xml;

public class XMLUtils {
    private static final String[] strs;

    /**
     * s must be non-null. Example: "a<b\tc" becomes 'a', strs[3], 'b', ' ', 'c'; a run of
     * whitespace is not collapsed, so each character gives one space.
     */
    public static String format(String s) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            // Debug is tested inside the loop, so an empty string returns "" either way.
            if (XMLOutputStream.debug)
                return s;
            char c = s.charAt(i);
            if (c == '>') {
                buffer.append(strs[2]);
                continue;
            }
            if (c == '<') {
                buffer.append(strs[3]);
                continue;
            }
            if (c == '&') {
                buffer.append(strs[4]);
                continue;
            }
            if (c == '"') {
                buffer.append(strs[1]);
                continue;
            }
            if (c == '\'') {
                buffer.append(strs[5]);
                continue;
            }
            if (Character.isWhitespace(c)) {
                buffer.append(' ');
            } else {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }

    /**
     * Example: 'é' (U+00E9) becomes strs[0] followed by "e9"; the hex is lowercase and unpadded. A
     * surrogate pair is converted one char at a time.
     */
    public static String convertChars(String s) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            if (XMLOutputStream.debug)
                return s;
            char c = s.charAt(i);
            // Only chars below 0x80 are copied as they are.
            if (c < '\u0080') {
                buffer.append(c);
            } else {
                buffer.append(strs[0]);
                buffer.append(Integer.toHexString(c));
                buffer.append("");
            }
        }

        return new String(buffer);
    }

    static {
        // decodes the XOR-masked string table
        String[] encoded = {"", "", "", "", "", ""};
        strs = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int j = 0;
            while (j < chars.length) {
                int key;
                switch (j % 5) {
                    case 0:
                        key = 69; break;
                    case 1:
                        key = 81; break;
                    case 2:
                        key = 91; break;
                    case 3:
                        key = 27; break;
                    default:
                        key = 41; break;
                }
                chars[j] = (char) (chars[j] ^ key);
                j++;
            }
            // Interning makes equal table entries share one instance.
            strs[n] = new String(chars).intern();
        }
    }
}
