package com.miroria.api.utils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The StringHlpr class contains several utility string methods.
 *
 */
public class StringHlpr {

    /**
     * Removes trailing characters from a string.
     */
    public static String rtrim(final String str, final String chars) {
        String rv = str;
        if (str == null)
            return str;
        if (chars == null)
            return str;

        int n = str.length();
        char c;
        while (n > 0) {
            c = str.charAt(n - 1);

            if (chars.indexOf(c) == -1) {
                break;
            }

            n--;
        }
        rv = str.substring(0, n);

        return rv;
    }

    /**
     * Removes leading characters from a string.
     */
    public static String ltrim(final String str, final String chars) {
        String rv = str;
        if (str == null)
            return str;
        if (chars == null)
            return str;

        int n = 0;
        char c;
        int len = str.length();
        while (n < len) {
            c = str.charAt(n);

            if (chars.indexOf(c) == -1) {
                break;
            }

            n++;
        }
        rv = str.substring(n);

        return rv;
    }

    /**
     * Removes leading and trailing characters from a string.
     */
    public static String trim(final String str, final String chars) {
        return rtrim(ltrim(str, chars), chars);
    }

    /**
     * Trim matching characters. The first an last character need to
     * be in the chars string in order to be stripped.
     */
    public static String trimMatching(final String str, final String chars) {
        String newStr = str;
        while (newStr != null) {
            if (newStr.length() <= 1)
                break;
            if (newStr.charAt(0) != newStr.charAt(newStr.length() - 1))
                break;

            if (chars.indexOf(newStr.charAt(0)) == -1)
                break;

            newStr = newStr.substring(1, newStr.length() - 1);
        }
        return newStr;
    }

    /**
     * Retrieve the first found expression from a String.
     */
    public static String extractFirstFind(String str, String regularExpression) {
        return extractFirstFind(str, regularExpression, 0);
    }

    public static String extractFirstFind(String str, String regularExpression, int group) {
        Pattern p = Pattern.compile(regularExpression);
        Matcher m = p.matcher(str);
        return extractGroup(m, group, 0);
    }

    public static String extractFirstFindM(String str, String regularExpression, int group) {
        Pattern p = Pattern.compile(regularExpression, Pattern.DOTALL | Pattern.MULTILINE);
        Matcher m = p.matcher(str);
        return extractGroup(m, group, 0);
    }

    /**
     * Retrieve the first found expression from a String starting at char left. When no expression could be found, then
     * null is returned.
     */
    public static String extractFirstFind(String str, int left, String regularExpression) {
        return extractFirstFind(str, left, regularExpression, 0);
    }

    public static String extractFirstFind(String str, int left, String regularExpression, int group) {
        Pattern p = Pattern.compile(regularExpression);
        Matcher m = p.matcher(str);
        return extractGroup(m, group, left);
    }

    public static String extractFirstFindM(String str, int left, String regularExpression, int group) {
        Pattern p = Pattern.compile(regularExpression, Pattern.DOTALL | Pattern.MULTILINE);
        Matcher m = p.matcher(str);
        return extractGroup(m, group, left);
    }

    private static String extractGroup(Matcher m, int group, int left) {
        try {
            if (m.find(left)) {
                return m.group(group);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String extractMatch(String str, String regularExpression) {
        return extractMatch(str, regularExpression, 0);
    }

    /**
     * Retrieve match. When the whole string does not match, then null
     * is returned.
     */
    public static String extractMatch(String str, String regularExpression, int group) {
        Pattern p = Pattern.compile(regularExpression);
        Matcher m = p.matcher(str);
        if (m.matches()) {
            return m.group(group);
        }
        return null;
    }

    /**
     * Retrieve match.
     * . will match to any character (also newline), and ^ and $ match at line boundaries.
     * When the whole string does not match, then null is returned.
     */
    public static String extractMatchM(String str, String regularExpression, int group) {
        Pattern p = Pattern.compile(regularExpression, Pattern.DOTALL | Pattern.MULTILINE);
        Matcher m = p.matcher(str);
        if (m.matches()) {
            return m.group(group);
        }
        return null;
    }

    /**
     * Tests whether the expression is found in a String.
     */
    public static boolean contains(String str, String expr) {
        Pattern p = Pattern.compile(expr, Pattern.DOTALL | Pattern.MULTILINE);
        Matcher m = p.matcher(str);
        return m.find();
    }

    /**
     * Convert OutputStream to string.
     */
    public static String toString(ByteArrayOutputStream outputStream, String characterEncoding) {
        try {
            return outputStream == null ? null : outputStream.toString(characterEncoding);
        } catch (UnsupportedEncodingException e) {
            return outputStream.toString();
        }
    }

    /**
     * Convert string to Enum id.
     */
    public static <T extends Enum<T>> T getEnumFromString(final Class<T> type, final String value, T defaultEnum) {
        T rv = defaultEnum;
        try {
            rv = Enum.valueOf(type, value);
        } catch (Throwable t) {}
        return rv;
    }
}
