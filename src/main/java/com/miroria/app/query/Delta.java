package com.miroria.app.query;

/**
 * Result texts that hold two numbers in one column: a value with its change ("value;delta") or a
 * value with a second value ("value/second"). Exports split them into two numeric columns.
 */
class Delta {
    private static final char DELTA_SEPARATOR = ';';
    private static final char SECOND_SEPARATOR = '/';

    private Delta() {
    }

    /** The SQL expression of the change between the field and its source: its rise, or with up false its fall. */
    static String createExpr(String name, String source, boolean up) {
        return up ? "(" + name + " - " + source + ")" : "(" + source + " - " + name + ")";
    }

    static boolean isValueAndDelta(String text) {
        return isPair(text, DELTA_SEPARATOR);
    }

    static boolean isValueAndSecondValue(String text) {
        return isPair(text, SECOND_SEPARATOR);
    }

    static boolean isPair(String text) {
        return isValueAndDelta(text);
    }

    static boolean isAltPair(String text) {
        return isValueAndSecondValue(text);
    }

    static double parseValue(String text) {
        return parse(text.substring(0, separator(text)));
    }

    static double parseDelta(String text) {
        return parse(text.substring(text.indexOf(DELTA_SEPARATOR) + 1));
    }

    static double parseSecondValue(String text) {
        return parse(text.substring(text.indexOf(SECOND_SEPARATOR) + 1));
    }

    static double firstValue(String text) {
        return parseValue(text);
    }

    static double secondValue(String text) {
        return parseDelta(text);
    }

    static double altSecondValue(String text) {
        return parseSecondValue(text);
    }

    private static int separator(String text) {
        int index = text.indexOf(DELTA_SEPARATOR);
        return index >= 0 ? index : text.indexOf(SECOND_SEPARATOR);
    }

    private static boolean isPair(String text, char separator) {
        int index = text == null ? -1 : text.indexOf(separator);
        if (index < 0 || text.indexOf(separator, index + 1) >= 0) {
            return false;
        }
        return isNumberOrEmpty(text.substring(0, index)) && isNumberOrEmpty(text.substring(index + 1))
                && text.length() > 1;
    }

    private static boolean isNumberOrEmpty(String part) {
        return part.trim().isEmpty() || !Double.isNaN(parse(part));
    }

    /** A number, with a comma or a point as decimal separator; NaN when empty or not a number. */
    private static double parse(String part) {
        try {
            return Double.parseDouble(part.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }
}
