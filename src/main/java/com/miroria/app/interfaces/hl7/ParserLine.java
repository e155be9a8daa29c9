/*
 * Pulls values out of one '|'-separated text line at three levels: fields split on '|', components
 * on the component separator, and subcomponents on the subcomponent separator. Each deeper getter
 * calls the one above it and splits the text that comes back, so every level drops any repetition
 * after the first. The separators and escape character live in per-instance fields set once by the
 * constructor, and all getters read them. A bar or separator directly after the escape character
 * is not treated as a boundary. getDate turns a leading digits field into a Date.
 */
package com.miroria.app.interfaces.hl7;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;

public class ParserLine {
    /**
     * Defaults stay in force unless the constructor receives a delimiter string of exactly four
     * characters.
     */
    char escapeChar = '\\';
    char componentSeparator = '^';
    char subcomponentSeparator = '&';
    char repetitionSeparator = '~';
    String content;

    public ParserLine(String content) {
        this(content, strings[1]);
    }

    public ParserLine(String content, String delimiters) {
        // The text is trimmed once here, so the position counts in every getter start at the first
        // non-blank character.
        this.content = content.trim();
        if (delimiters != null) {
            // The four characters are read in the order component, repetition, escape,
            // subcomponent; a null string or any other length keeps all four defaults.
            if (delimiters.length() == 4) {
                this.escapeChar = delimiters.charAt(2);
                this.componentSeparator = delimiters.charAt(0);
                this.subcomponentSeparator = delimiters.charAt(3);
                this.repetitionSeparator = delimiters.charAt(1);
            }
        }
    }

    /**
     * Walks the '|' positions (char 124) left to right and counts fields from 0. For "A|b|c",
     * field 2 is "c"; a field past the last bar gives "".
     */
    public String getValue(int field) {
        String value = "";
        int start = 0;
        int fieldIndex = 0;
        while (start < this.content.length()) {
            int separator = this.content.indexOf(124, start);
            // a separator preceded by the escape character is skipped
            if (separator > 0 && this.content.charAt(separator - 1) == this.escapeChar) {
                // Moving start past the escaped bar without bumping fieldIndex means the returned
                // field begins after that bar.
                start = separator + 1;
                continue;
            }
            if (fieldIndex == field) {
                // With no bar left, the field runs to the end of the line.
                if (separator < 0) {
                    value = this.content.substring(start);
                } else {
                    value = this.content.substring(start, separator);
                }
                // Only the first repetition is kept: a field "x~y" yields "x".
                int repetition = value.indexOf(this.repetitionSeparator);
                if (repetition >= 0) {
                    value = value.substring(0, repetition);
                }
                // A field equal to this constant is reported as empty, the same as a missing one.
                if (value.equals(strings[2])) {
                    value = "";
                }
                break;
            }
            // Running out of bars before reaching the requested index ends the scan with "".
            if (separator < 0) {
                break;
            }
            fieldIndex++;
            start = separator + 1;
        }
        return value;
    }

    /**
     * Finds the field the same way as getValue(int) but does not cut at the repetition separator
     * or blank the constant value. A field past the end gives an empty list.
     */
    public Collection getRepeatedValue(int field) {
        ArrayList arrayList = new ArrayList();
        int start = 0;
        int fieldIndex = 0;
        while (start < this.content.length()) {
            int separator = this.content.indexOf(124, start);
            if (separator > 0 && this.content.charAt(separator - 1) == this.escapeChar) {
                start = separator + 1;
                continue;
            }
            if (fieldIndex == field) {
                String value;
                if (separator < 0) {
                    value = this.content.substring(start);
                } else {
                    value = this.content.substring(start, separator);
                }
                // With an empty delimiter set the tokenizer splits nothing, so a non-empty field
                // becomes one list element and an empty field adds none.
                StringTokenizer stringTokenizer = new StringTokenizer(value, "");
                while (stringTokenizer.hasMoreTokens()) {
                    arrayList.add(stringTokenizer.nextToken());
                }
                return arrayList;
            }
            if (separator < 0) {
                break;
            }
            fieldIndex++;
            start = separator + 1;
        }
        return arrayList;
    }

    /**
     * Splits the first repetition of the field on the component separator, counting from 0. For a
     * field "Doe^John", component 1 is "John". An empty field or a component past the last
     * separator gives "".
     */
    public String getValue(int field, int component) {
        String result = "";
        String value = this.getValue(field);
        if (value.length() > 0) {
            int start = 0;
            int componentIndex = 0;
            while (start < value.length()) {
                int separator = value.indexOf(this.componentSeparator, start);
                if (separator > 0 && value.charAt(separator - 1) == this.escapeChar) {
                    start = separator + 1;
                    continue;
                }
                if (componentIndex == component) {
                    if (separator < 0) {
                        result = value.substring(start);
                    } else {
                        result = value.substring(start, separator);
                    }
                    if (result.equals(strings[2])) {
                        result = "";
                    }
                    break;
                }
                if (separator < 0) {
                    break;
                }
                componentIndex++;
                start = separator + 1;
            }
        }
        return result;
    }

    /**
     * Splits the chosen component on the subcomponent separator in the same way. For a component
     * "a&b", subcomponent 1 is "b"; the constant value is blanked at this level too.
     */
    public String getValue(int field, int component, int subcomponent) {
        String result = "";
        String value = this.getValue(field, component);
        if (value.length() > 0) {
            int start = 0;
            int subcomponentIndex = 0;
            while (start < value.length()) {
                int separator = value.indexOf(this.subcomponentSeparator, start);
                if (separator > 0 && value.charAt(separator - 1) == this.escapeChar) {
                    start = separator + 1;
                    continue;
                }
                if (subcomponentIndex == subcomponent) {
                    if (separator < 0) {
                        result = value.substring(start);
                    } else {
                        result = value.substring(start, separator);
                    }
                    if (result.equals(strings[2])) {
                        result = "";
                    }
                    break;
                }
                if (separator < 0) {
                    break;
                }
                subcomponentIndex++;
                start = separator + 1;
            }
        }
        return result;
    }

    // Returns the given component of the first repetition whose key component equals the key.
    public String getValue(int field, int component, int keyComponent, String key) {
        // Each repetition is scanned twice: once to read its key component and once, if the key
        // matches, to return the wanted component. Unlike the other getters this one does not
        // blank the constant value, and it returns "" when no repetition matches.
        Iterator iterator = this.getRepeatedValue(field).iterator();
        while (iterator.hasNext()) {
            String repetition = (String) iterator.next();
            if (repetition.length() == 0) {
                continue;
            }
            String keyValue = null;
            int start = 0;
            int componentIndex = 0;
            while (start < repetition.length()) {
                int separator = repetition.indexOf(this.componentSeparator, start);
                if (separator > 0 && repetition.charAt(separator - 1) == this.escapeChar) {
                    start = separator + 1;
                    continue;
                }
                if (componentIndex == keyComponent) {
                    if (separator < 0) {
                        keyValue = repetition.substring(start);
                    } else {
                        keyValue = repetition.substring(start, separator);
                    }
                    break;
                }
                if (separator < 0) {
                    break;
                }
                componentIndex++;
                start = separator + 1;
            }
            // A repetition too short to have the key component leaves keyValue null and is
            // skipped.
            if (keyValue == null || !keyValue.equals(key)) {
                continue;
            }
            // The counters are reset so the second scan starts again from the beginning of the
            // same repetition.
            start = 0;
            componentIndex = 0;
            while (start < repetition.length()) {
                int separator = repetition.indexOf(this.componentSeparator, start);
                if (separator > 0 && repetition.charAt(separator - 1) == this.escapeChar) {
                    start = separator + 1;
                    continue;
                }
                if (componentIndex == component) {
                    if (separator < 0) {
                        return repetition.substring(start);
                    }
                    return repetition.substring(start, separator);
                }
                if (separator < 0) {
                    break;
                }
                componentIndex++;
                start = separator + 1;
            }
        }
        return "";
    }

    /**
     * Needs at least four characters, read as the year. Characters 5-6 set the month and
     * characters 7-8 set the day when present. Anything shorter than four gives null, and
     * non-digits in those positions throw NumberFormatException.
     */
    public Date getDate(int field) {
        Date date = null;
        String string = this.getValue(field);
        if (string.length() > 3) {
            Calendar calendar = Calendar.getInstance();
            // The Calendar constants are DAY_OF_MONTH (5), MONTH (2), HOUR_OF_DAY (11), MINUTE
            // (12) and SECOND (13). The defaults are day 1, January and 12:00:00, so a
            // four-character value gives noon on the first day of that year. Milliseconds keep the
            // current clock value.
            calendar.set(5, 1);
            calendar.set(2, 0);
            calendar.set(11, 12);
            calendar.set(12, 0);
            calendar.set(13, 0);
            calendar.set(1, Integer.parseInt(string.substring(0, 4)));
            int length = string.length();
            if (length > 5) {
                // Calendar months count from 0, so text "03" becomes 2.
                calendar.set(2, Integer.parseInt(string.substring(4, 6)) - 1);
            }
            if (length > 7) {
                calendar.set(5, Integer.parseInt(string.substring(6, 8)));
            }
            date = calendar.getTime();
        }
        return date;
    }

    /**
     * Parses one constant line and prints a sample of fields, components and a date, using the
     * default delimiters.
     */
    public static void main(String[] args) {
        ParserLine parserLine = new ParserLine(strings[0]);
        System.out.println(parserLine.getValue(3));
        System.out.println(parserLine.getValue(5, 0));
        System.out.println(parserLine.getValue(5, 1));
        System.out.println(parserLine.getDate(7));
        System.out.println(parserLine.getValue(11, 0));
        System.out.println(parserLine.getValue(11, 1));
        System.out.println(parserLine.getValue(11, 2));
        System.out.println(parserLine.getValue(11, 4));
        System.out.println(parserLine.getValue(13));
    }

    private static final String[] strings;

    // XOR-decodes the string constants with a five-value key.
    static {
        String[] encoded = {"", "", ""};
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int index = 0;
            // Same position-mod-5 scheme as in MessageHeader, with its own key cycle 124, 80, 84,
            // 8, 92.
            while (index < chars.length) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 124;
                        break;
                    case 1:
                        key = 80;
                        break;
                    case 2:
                        key = 84;
                        break;
                    case 3:
                        key = 8;
                        break;
                    default:
                        key = 92;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
            }
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
    }
}
