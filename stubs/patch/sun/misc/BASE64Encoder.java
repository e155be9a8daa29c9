// Stand-in for sun.misc.BASE64Encoder (removed from the JDK in 9): the old RFC 1521 encoder's output, made with java.util.Base64.
package sun.misc;

import java.util.Base64;

/**
 * Encodes bytes as base64 text the way the JDK's old encoder did: lines of 76 characters
 * (57 bytes each), every full line followed by a line separator.
 */
public class BASE64Encoder {

    private static final int BYTES_PER_LINE = 57;

    public BASE64Encoder() {
    }

    public String encode(byte[] data) {
        Base64.Encoder encoder = Base64.getEncoder();
        StringBuilder text = new StringBuilder(data.length * 4 / 3 + 8);
        for (int offset = 0; offset < data.length; offset += BYTES_PER_LINE) {
            int length = Math.min(BYTES_PER_LINE, data.length - offset);
            byte[] line = new byte[length];
            System.arraycopy(data, offset, line, 0, length);
            text.append(encoder.encodeToString(line));
            if (length == BYTES_PER_LINE) {
                text.append(System.lineSeparator());
            }
        }
        return text.toString();
    }
}
