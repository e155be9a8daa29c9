/*
 * Parses the optional segment whose type begins with Q03~. parseSegment matches the whole segment
 * against a stored pattern, splits its first capture group into fields and, when field 1 equals a
 * stored marker ignoring case, records field 2 as a completed value and marks the segment set. Any
 * exception is printed and kept as the last error, which getLastError hands out once.
 */
package com.miroria.app.plist.interfaces.ZIS;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Q03Segment extends ZISParserManager.ZISSegment {

    private void setLastError(final String lastError) {
        this.lastError = lastError;
    }

    @Override
    public String getLastError() {
        // Read-and-clear: the error is returned once and then reset, so a second call gets an
        // empty string until the next failure.
        final String lastError = this.lastError;

        this.lastError = "";

        return lastError;
    }

    @Override
    public boolean parseSegment(final String segment) {
        final Pattern pattern = Pattern.compile(STRINGS[3]);
        final Matcher matcher = pattern.matcher(segment);
        try {
            if (matcher.matches()) {
                final ArrayList fields = splitFields(matcher.group(1));
                final String firstField = (String) getField(fields, 1);
                if (firstField.equalsIgnoreCase(STRINGS[0])) {
                    final String value = (String) getField(fields, 2);
                    setValue(STRINGS[1], value, ZISParserManager.ZISSegment.RequiredFulfillment.COMPLETE);
                    setAsSet();
                }
            }
        } catch (Exception exception) {
            setLastError(STRINGS[2] + exception.getMessage());
            exception.printStackTrace();
        }

        // If the pattern fails or the marker differs, setAsSet is not called here, and the result
        // reports whatever isSet holds.
        return isSet();
    }

    @Override
    public boolean matchesType(final String type) {
        // The type must have at least four characters, or charAt throws.
        return type.charAt(0) == 'Q' && type.charAt(1) == '0' && type.charAt(2) == '3' && type.charAt(3) == '~';
    }

    @Override
    public boolean manditory() {
        return false;
    }

    String lastError = "";

    private static final String[] STRINGS = new String[]
            {
                    decode(""),
                    decode(""),
                    decode(""),
                    decode("")
            };

    // XOR with a key that cycles through five values
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 90 : (i % 5 == 1 ? 61 : (i % 5 == 2 ? 75 : (i % 5 == 3 ? 120 : 72)))));
            i++;
        }
        return new String(chars).intern();
    }
}
