/*
 * Describes one database connection option by display name, driver class name, URL and numeric
 * type code, and supplies static helpers that build vendor-specific SQL text from those same
 * codes. Each helper switches on the code to pick fragments from the shared literals table, so a
 * code must match one of the constants declared here. Static initialization fills the literals
 * table, the date pattern and the keyword list before any helper runs.
 */
package com.miroria.api.utils.db;

import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.ErrorReport;

import java.sql.Date;
import java.util.HashSet;
import java.util.regex.Pattern;

public class DBClass {

    public String name;

    public String className;

    public String url;

    public int type;

    public static final int SYBASE_ASA = 1;

    public static final int ORACLE = 2;

    public static final int MYSQL = 3;

    public static final int ODBC = 4;

    public static final int MSSQL = 5;

    public static final int MSSQL7 = 6;

    public static final int JTDS = 7;

    public static final int DERBY = 8;

    /**
     * Built lazily from keywords on the first escapeColumn call made while the configured type is
     * 8, then reused.
     */
    private static HashSet<String> reservedWords;

    private static Pattern datePattern;

    public static Pattern getDatePattern() {
        return datePattern;
    }

    public DBClass(String name, String className, String url, int type) {
        this.name = name;
        this.className = className;
        this.url = url;
        this.type = type;
    }

    @Override
    public String toString() {
        return this.name;
    }

    /**
     * Codes outside 1 to 8 fall back to literals[7].
     */
    public static String getName(int _type) {
        switch (_type) {
            case 1:
                return literals[12];
            case 2:
                return literals[5];
            case 5:
                return literals[6];
            case 6:
                return literals[9];
            case 3:
                return literals[8];
            case 4:
                return literals[13];
            case 7:
                return literals[11];
            case 8:
                return literals[10];
        }
        return literals[7];
    }

    public static String dateLiteral(int _type, String date) {
        Date dt = null;
        try {
            // Date.valueOf throws IllegalArgumentException for text not in year-month-day form;
            // the catch below reports it and returns literals[2].
            dt = Date.valueOf(date);
            // The pattern check runs after parsing, so a string must pass both before it is
            // formatted.
            if (!datePattern.matcher(date).find())
                throw new IllegalArgumentException(date + literals[25]);
            switch (_type) {
                case 2:
                    return literals[0] + dt + literals[24];
                case 6:
                    // Drops the separators by offset, so yyyy-MM-dd becomes yyyyMMdd; the offsets
                    // assume a four-digit year and a two-digit month, and everything from index 8
                    // on is kept as the day.
                    return "" + date.substring(0, 4) + date.substring(5, 7) + date.substring(8) + "";
                case 7:
                    return literals[1] + date.substring(0, 4) + date.substring(5, 7) + date.substring(8) + literals[28];
                case 8:
                    return literals[26] + dt + literals[27];
            }
            // Other codes, unknown ones included, use Date.toString, which prints the parsed value
            // as yyyy-mm-dd.
            return "" + dt + "";
        } catch (Exception ex) {
            ErrorReport.process(ex);
            return literals[2];
        }
    }

    public static String dateTimeLiteral(int _type, String dateTime) {
        try {
            int pos = SqlString.format(dateTime).indexOf("");
            String date = SqlString.format(dateTime).substring(0, pos);
            switch (_type) {
                case 2:
                    return literals[0] + date + literals[3];
                case 6:
                case 7:
                case 5:
                    return literals[1] + date + literals[4];
            }
            return "" + SqlString.format(dateTime) + "";
        } catch (Exception ex) {
            ErrorReport.process(ex);
            return literals[2];
        }
    }

    /**
     * Codes 5, 6 and 7 share one form, and unknown codes get the literals[17] prefix.
     */
    public static String getMinutesFromColumnLiteral(int _type, String clm) {
        switch (_type) {
            case 2:
                return literals[18] + clm + literals[16] + clm + literals[23];
            case 6:
            case 7:
            case 5:
                return literals[19] + clm + literals[22] + clm + literals[20];
            case 8:
                return literals[21] + clm + "";
        }
        return literals[17] + clm + "";
    }

    public static String escapeColumn(String clm) {
        // Only configuration code 8, the DERBY value, quotes columns; for any other type the name
        // passes through unchanged.
        if (AProperties.DBType() == 8) {
            if (reservedWords == null) {
                reservedWords = new HashSet<>();
                for (int i = 0; i < keywords.length; i++)
                    reservedWords.add(keywords[i]);
            }
            // The lookup ignores case because the name is upper-cased first; a match returns the
            // upper-cased name in double quotes, so abc becomes "ABC" when ABC is listed.
            if (reservedWords.contains(clm.toUpperCase()))
                return '"' + clm.toUpperCase() + '"';
        }
        return clm;
    }

    /**
     * Codes 2, 4 and 8 use literals[14]; every other code, known or not, gets literals[15].
     */
    public static String getTimestampType(int dbType) {
        switch (dbType) {
            case 2:
            case 4:
            case 8:
                return literals[14];
            case 1:
            case 3:
            case 5:
            case 6:
            case 7:
                return literals[15];
        }
        return literals[15];
    }

    private static final String[] literals;

    private static String[] keywords;

    static {
        // The helpers index these 29 slots directly, and class initialization fills them before
        // any helper can run.
        String[] strings = new String[29];
        for (int i = 0; i < strings.length; i++)
            strings[i] = decodeString(decodeChars(""));
        literals = strings;
        datePattern = Pattern.compile(decodeString(decodeChars("")));
        // The local array is reused for the 210 keyword entries that escapeColumn loads into
        // reservedWords.
        strings = new String[210];
        for (int i = 0; i < strings.length; i++)
            strings[i] = decodeString(decodeChars(""));
        keywords = strings;
    }

    // Single-character constants get an extra XOR on their only character.
    private static char[] decodeChars(String as) {
        char[] ac = as.toCharArray();
        int i = 94;
        // Empty or longer strings come back as their character array unchanged.
        if (ac.length != 1)
            return ac;
        i ^= ac[0];
        ac[0] = (char)i;
        return ac;
    }

    // Reverses the position-dependent XOR encoding of the string constants.
    private static String decodeString(char[] ac) {
        char[] ac1 = ac;
        // ac1 and ac are the same array, so the change happens in place; the key repeats every
        // five positions, with the fifth position keeping the starting value 94.
        for (int i = 0; i < ac1.length; i++) {
            int j = 94;
            switch (i % 5) {
                default:
                    break;
                case 0:
                    j = 122;
                    break;
                case 1:
                    j = 4;
                    break;
                case 2:
                    j = 44;
                    break;
                case 3:
                    j = 79;
                    break;
            }
            ac1[i] ^= j;
        }

        String s = new String(ac);
        return s.intern();
    }
}
