/*
 * Formats a date value with a SimpleDateFormat pattern: the text after the last comma is the
 * pattern, and everything before it is evaluated as a calculator expression. Values whose type is
 * neither 3 nor 5 give NULL. A pattern the formatter rejects is rethrown as CalcException.
 */
package com.miroria.api.calculator;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Calculator function (date, format)
 * <p>
 * Format a date/datetime string according to the specified formatting
 */

class DateFormatFunction implements Function {

    public boolean execute(String f, Variable ret) throws CalcException {
        String par, val;
        Variable p1;
        // lastIndexOf keeps every comma in the expression part, e.g. "f(1,2), yyyy-MM-dd" splits
        // into "f(1,2)" and "yyyy-MM-dd".
        int point = f.lastIndexOf(',');
        if (point < 0) throw new CalcException(strings[1],strings[0]);

        val = f.substring(point+1).trim();  // format
        par = f.substring(0, point);        // parameter string

        // The result is reset first, so every early exit below leaves NULL.
        ret.Assign(); // NULL

        p1 = new Variable(ret.context);
        p1.Evaluate(par);

        if (p1.getType() != 5 && p1.getType() != 3) {
            ret.Assign();
            return true;
        }

        Date d = p1.toDate(); // date, time

        try {
            // An invalid pattern makes this constructor throw IllegalArgumentException; the catch
            // keeps only its message.
            SimpleDateFormat sdformat = new SimpleDateFormat(val);
            ret.Assign(sdformat.format(d));
        } catch (Exception e) {
            throw new CalcException(e.getMessage());
        }

        return true;
    }

    // XOR-decodes a string literal
    private static String decode(String value) {
        // Each char is XORed with a mask picked by its index mod 5, so applying the method twice
        // restores the input.
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0: mask = 125; break;
                case 1: mask = 66; break;
                case 2: mask = 94; break;
                case 3: mask = 54; break;
                default: mask = 73; break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    private final static String[] strings =
            new String[]{
                    decode(""), decode("")
            }
            ;

}
