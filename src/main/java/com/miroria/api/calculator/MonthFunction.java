/*
 * Returns the 1-based month of a date. The parameter is evaluated: NULL gives NULL, type 3 is read
 * through the shared Calculator.calendar, and any other type raises CalcException.
 */
package com.miroria.api.calculator;

import java.util.Calendar;
import java.util.Date;

/**
 * return month of date
 */

class MonthFunction implements Function {

    public boolean execute(String p, Variable ret) throws CalcException {

        Variable p1 = new Variable(ret.context);
        p1.Evaluate(p);
        int y;

        switch (p1.getType()) {
            case 0:  // NULL
                ret.Assign();
                break;
            case 3:  // date
                // Calculator.calendar is one shared instance. setTime overwrites its state, so the
                // month is read right after it is set.
                Calendar cal = Calculator.calendar;
                Date date = p1.toDate();
                cal.setTime(date);
                // Calendar.MONTH counts from 0 (January is 0), so adding 1 gives 1..12. For
                // example, a March date yields 2 + 1 = 3.
                y = cal.get(Calendar.MONTH) + 1;
                ret.Assign(y);
                break;

            default:
                // Every type other than NULL and date ends here, so non-date input is an error
                // rather than NULL.
                throw new CalcException(strings[0], strings[1]);
        }

        return true;
    }

    // XOR-decodes a string literal
    private static String decode(String value) {
        // Each char is XORed with a mask picked by its index mod 5. Applying the method twice
        // restores the input.
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0: mask = 53; break;
                case 1: mask = 32; break;
                case 2: mask = 55; break;
                case 3: mask = 106; break;
                default: mask = 74; break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    private static final String[] strings =
            new String[]{
/*0*/               decode(""), decode("")
            }
            ;

}
