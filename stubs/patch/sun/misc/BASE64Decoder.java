// Stand-in for sun.misc.BASE64Decoder (removed from the JDK in 9): decodes base64 text with java.util.Base64, skipping line breaks.
package sun.misc;

import java.io.IOException;
import java.util.Base64;

/** Decodes base64 text, line breaks and other characters outside the alphabet being skipped. */
public class BASE64Decoder {

    public BASE64Decoder() {
    }

    public byte[] decodeBuffer(String text) throws IOException {
        try {
            return Base64.getMimeDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
