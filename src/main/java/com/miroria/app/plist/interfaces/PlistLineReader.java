/*
 * Reads the bytes a stream has ready into one string, logs it when a log stream is set, and splits
 * it into '|'-separated sections. The fifth section (index 4), if non-empty, becomes the header,
 * and the section right after it becomes the body, which ends parsing. Without a header, each
 * later section longer than ten characters is added to this list, the first one with a leading
 * prefix removed. Callers read the result through getHeader, getBody and the list methods once the
 * constructor returns.
 */
package com.miroria.app.plist.interfaces;

import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;

class PlistLineReader extends ArrayList<String> {

    final PMIInterface outer;

    String header = "";
    /**
     * Stays null unless a header was found and at least one section follows it.
     */
    String body = null;


    PlistLineReader(final PMIInterface pmiInterface, final InputStream inputStream) {
        super();

        outer = pmiInterface;

        StringBuffer buffer = new StringBuffer();

        byte[] data = new byte[4000];
        int sectionCount = 0;

        // reads until the stream ends, has nothing more available or fails
        try {
            while (true) {
                int actual = inputStream.read(data);
                if (actual <= 0) {
                    break;
                }
                buffer.append(new String(data, 0, actual));
                if (inputStream.available() <= 0) {
                    break;
                }
            }
        } catch (Exception exception) {
        }

        final String content = buffer.toString();
        if (pmiInterface.logStream != null) {
            final PrintStream logStream = pmiInterface.logStream;
            logStream.println(STRINGS[0] + content);
        }

        // sections before index 4 are skipped, index 4 is the header
        final FieldTokenizer tokenizer = new FieldTokenizer(pmiInterface, content, '|');
        while (tokenizer.hasMoreTokens()) {
            final String token = tokenizer.nextToken();
            if ((sectionCount == 4) && (token.length() > 0)) {
                header = token;
            } else if (sectionCount > 4) {
                if (!header.equals("")) {
                    body = token;
                    return;
                }
                // Sections of ten characters or fewer are dropped; the length test uses the token
                // before any prefix is removed.
                if (token.length() > 10) {
                    if (size() == 0) {
                        // the first entry loses its leading prefix
                        String firstToken = token;
                        if (firstToken.startsWith(STRINGS[1])) {
                            // Removes exactly three characters, whatever the length of the matched
                            // prefix.
                            firstToken = firstToken.substring(3);
                            add(firstToken);
                        } else {
                            // Otherwise everything up to and including the first '^' is removed,
                            // so "AB^payload" becomes "payload".
                            final int pos = firstToken.indexOf('^');
                            if (pos >= 0) {
                                firstToken = firstToken.substring(pos + 1);
                            }
                            add(firstToken);
                        }
                    } else
                        add(token);
                }
            }
            // Counts every section, empty ones included, so section positions stay fixed.
            sectionCount++;
        }
    }

    String getHeader() {
        return this.header;
    }

    String getBody() {
        return this.body;
    }

    private static final String[] STRINGS = new String[]
            {
                    decode(""),
                    decode("")
            };

    // XOR with a key that cycles through five values
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 103 : (i % 5 == 1 ? 28 : (i % 5 == 2 ? 59 : (i % 5 == 3 ? 50 : 6)))));
            i++;
        }
        return new String(chars).intern();
    }
}
