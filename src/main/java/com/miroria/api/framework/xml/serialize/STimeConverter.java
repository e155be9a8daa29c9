/*
 * Converts STime values to and from XML text for XStream, using one primary date pattern and an
 * ordered list of fallback patterns, all taken from an eight-entry string table that the static
 * initializer builds once. Writing formats the value with the primary pattern. Reading either
 * parses the element's text or, for nested elements, reads a grandchild's value as a millisecond
 * count. Parsed dates are turned into STime through their getTime() milliseconds. Several paths
 * read the static AbstractObjectSerializerBase.switchEnabled flag at call time, and when it is set
 * fewer fallbacks are built and tried.
 */
package com.miroria.api.framework.xml.serialize;

import com.miroria.api.utils.STime;
import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.core.util.ThreadSafeSimpleDateFormat;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.text.ParseException;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class STimeConverter implements Converter {
    private static final Pattern pattern;

    static {
        String[] data = new String[8];
        String temp = "";
        int i = 0, j = -1;
        decode:
        while (true) {
            char[] key = prepareChars(temp);
            String result = decodeString(key);
            switch (j) {
                case 0:
                    data[i] = result;
                    i = 2;
                    temp = "";
                    j = 1;
                    break;
                case 1:
                    data[i] = result;
                    i = 3;
                    temp = "";
                    j = 2;
                    break;
                case 2:
                    data[i] = result;
                    i = 4;
                    temp = "";
                    j = 3;
                    break;
                case 3:
                    data[i] = result;
                    i = 5;
                    temp = "";
                    j = 4;
                    break;
                case 4:
                    data[i] = result;
                    i = 6;
                    temp = "";
                    j = 5;
                    break;
                case 5:
                    data[i] = result;
                    i = 7;
                    temp = "";
                    j = 6;
                    break;
                case 6:
                    data[i] = result;
                    strings = data;
                    pattern = Pattern.compile(decodeString(prepareChars("")));
                    break decode;
                default:
                    data[i] = result;
                    i = 1;
                    temp = "";
                    j = 0;
            }
        }
    }

    private final ThreadSafeSimpleDateFormat primaryFormat;
    private final ThreadSafeSimpleDateFormat[] fallbackFormats;
    private static final String[] strings;

    public STimeConverter() {
        this(false);
    }

    /**
     * Uses strings[5] as the primary pattern and tries strings[2], strings[3], strings[4] and
     * strings[1] as fallbacks, in that order.
     */
    public STimeConverter(boolean lenient) {
        this(strings[5], new String[]{
                strings[2], strings[3], strings[4], strings[1]
        }, lenient);
    }

    public STimeConverter(String format, String[] acceptableFormats) {
        this(format, acceptableFormats, false);
    }

    /**
     * The primary formatter pool starts at 4 instances and each fallback pool at 1, all capped at
     * 20 and all in the JVM default time zone.
     */
    public STimeConverter(String format, String[] acceptableFormats, boolean lenient) {
        boolean switchEnabled = AbstractObjectSerializerBase.switchEnabled;
        primaryFormat = new ThreadSafeSimpleDateFormat(format, java.util.TimeZone.getDefault(), 4, 20, lenient);
        fallbackFormats = new ThreadSafeSimpleDateFormat[acceptableFormats.length];
        for (int i = 0; i < acceptableFormats.length; i++) {
            fallbackFormats[i] =
                    new ThreadSafeSimpleDateFormat(acceptableFormats[i], java.util.TimeZone.getDefault(), 1, 20, lenient);
            // When the switch is set, only fallbackFormats[0] is built and the later slots stay
            // null.
            if (switchEnabled) {
                return;
            }
        }
    }

    @Override
    public boolean canConvert(Class type) {
        // Uses exact class equality, so subclasses of STime are not claimed here.
        return type.equals(STime.class);
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        boolean switchEnabled = AbstractObjectSerializerBase.switchEnabled;
        // With the switch clear, an element with no children is parsed as formatted text, and an
        // element with children is entered at its first child.
        if (!switchEnabled) {
            if (reader.hasMoreChildren()) {
                reader.moveDown();
            } else {
                return fromString(reader.getValue());
            }
        }

        STime sTime = null;
        try {
            // The child must be named strings[0], with case ignored, and the text of its own child
            // is read as epoch milliseconds. If the name differs or parsing fails, the stack trace
            // is printed and null is returned.
            if (reader.getNodeName().equalsIgnoreCase(strings[0]) && (switchEnabled || reader.hasMoreChildren())) {
                reader.moveDown();
                try {
                    Long time = Long.parseLong(reader.getValue());
                    sTime = new STime(time);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Steps back out of the inner child whether or not parsing succeeded.
                    reader.moveUp();
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } finally {
            reader.moveUp();
        }
        return sTime;
    }

    public STime fromString(String str) {
        boolean switchEnabled = AbstractObjectSerializerBase.switchEnabled;
        try {
            // check if str is null
            if (str == null) {
                // A null input fails at once with the message prefix strings[6], while a failure
                // of every format uses strings[7].
                throw new ConversionException(strings[6] + str);
            }
            Matcher tmpMatch = pattern.matcher(str);
            // The first capture group replaces the input when the switch is set or the pattern
            // matches the whole string; otherwise the text is parsed as given.
            if (switchEnabled || (tmpMatch.matches())) {
                str = tmpMatch.group(1);
            }
            return new STime(primaryFormat.parse(str).getTime());
        } catch (ParseException e) {
            int i = 0;
            // Fallbacks are tried in array order and the first one that parses wins. With the
            // switch set, the loop stops after the first failure, so only index 0 is tried.
            while (i < fallbackFormats.length) {
                try {
                    return new STime(fallbackFormats[i].parse(str).getTime());
                } catch (ParseException e1) {
                    i++;
                    if (switchEnabled) {
                        break;
                    }
                }
            }
            // Reached only when every format tried has failed.
            throw new ConversionException(strings[7] + str);

        }
    }

    public String toString(Object obj) {
        // The value must be a Date or the cast throws ClassCastException, and output always uses
        // the primary pattern.
        return primaryFormat.format((Date) obj);
    }

    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        // Writes plain text with no child elements, which unmarshal sends to fromString when the
        // switch is clear.
        writer.setValue(toString(source));
    }

    // Strings of one character get that character pre-masked.
    private static char[] prepareChars(String command) {
        // Only an array of length exactly 1 has its character XORed with 2. Any other length,
        // including 0, is returned unchanged, and the loop body runs only once.
        char[] enc = command.toCharArray();
        int length;
        do {
            length = enc.length;
            if (length != 1) {
                return enc;
            }
        } while (length == 0);
        // Together with decodeString's first key value of 15, a one-character input ends up XORed
        // with 2 ^ 15 = 13 overall.
        enc[0] ^= 2;
        return enc;
    }

    /**
     * XOR-decodes an obfuscated string constant with a five-value rolling key.
     */
    private static String decodeString(char[] key) {
        // XORs the array in place with the keys 15, 80, 4, 68 and 2, chosen by index % 5, so index
        // 5 uses 15 again. intern returns the canonical String instance.
        int index = 0, length = key.length;
        while (index < length) {
            key[index] ^=
                    (index % 5) == 0 ? 15 :
                            (index % 5) == 1 ? 80 :
                                    (index % 5) == 2 ? 4 :
                                            (index % 5) == 3 ? 68 : 2;
            index++;
        }
        return new String(key).intern();
    }

}
