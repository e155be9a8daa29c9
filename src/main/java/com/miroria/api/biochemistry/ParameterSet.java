/*
 * Holds a temperature-dependent parameter as up to four polynomial coefficients read from
 * attributes. In mode 0 the attribute constructor builds the values array. valueAt either returns
 * the first coefficient as a constant or evaluates the polynomial with Biochemistry.evalPolynomial
 * and raises ten to the result.
 */
package com.miroria.api.biochemistry;

import com.miroria.api.utils.AttributeMap;

class ParameterSet {

    private final ChemicalProfile owner;
    double[] values;  // polynomial coefficients; a single entry is used as a constant


    ParameterSet(ChemicalProfile owner) {
        this.owner = owner;
    }


    ParameterSet(ChemicalProfile owner, AttributeMap attributes) {
        boolean simpleMode = Biochemistry.mode == 0;
        int n = 1;
        this.owner = owner;
        double ea = attributes.getDouble(strings[1]);
        double logA = attributes.getDouble(strings[3]);
        double c = attributes.getDouble(strings[0]);
        double d = attributes.getDouble(strings[2]);
        // the array ends at the highest non-zero coefficient
        if (simpleMode && logA != 0) n = 2;
        // The checks run in increasing order, so a later non-zero value decides the length. For
        // example, logA = 0, c = 2.5 and d = 0 give length 3, with a zero kept at index 1.
        if (simpleMode && c != 0) n = 3;
        if (simpleMode && d != 0) n = 4;
        if (simpleMode) {
            values = new double[n];    // the first coefficient is always kept
            values[0] = ea;
        }
        if (simpleMode && n > 1) values[1] = logA;
        if (simpleMode && n > 2) values[2] = c;
        // n exceeds 3 only in mode 0, where values has been created with length 4.
        if (n > 3) values[3] = d;
    }


    /**
     * A one-coefficient set is returned as is, without the power of ten. With two or more
     * coefficients, a polynomial value of 2 yields 100.
     */
    double valueAt(double temperature) {
        if (Biochemistry.mode != 0 || values.length == 1) return values[0];
        double logValue = Biochemistry.evalPolynomial(values, temperature);
        return Math.pow(10, logValue);
    }


    /**
     * Four attribute names, filled in slot order 0 to 3. Slots 1, 3, 0 and 2 are read as ea, logA,
     * c and d.
     */
    private static final String[] strings;

    static {
        String[] table = new String[4];
        String[] target = table;
        int slot = 0;
        String encoded = "";
        outer:
        for (int next = -1; ; ) {
            int current = next;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int index = 0;
            // a string of one character is decoded before the length check
            for (int step = length != 1 ? 1 : 0; ; ) {
                if (step == 0) {
                    chars[index] ^= switch (index % 5) {
                        case 0 -> 9;
                        case 1 -> 108;
                        case 2 -> 89;
                        case 3 -> 100;
                        default -> 94;
                    };
                    index++;
                    step = 1;
                    continue;
                }
                if (length > index) { step = 0; continue; }
                else {
                    String value = new String(chars).intern();
                    switch (current) {
                        case 0: target[slot] = value; target = table; slot = 2; encoded = ""; next = 1; continue outer;
                        case 1: target[slot] = value; target = table; slot = 3; encoded = ""; next = 2; continue outer;
                        case 2: target[slot] = value; strings = table; break outer;
                        default: target[slot] = value; target = table; slot = 1; encoded = ""; next = 0; continue outer;
                    }
                }
            }
        }
    }
}
