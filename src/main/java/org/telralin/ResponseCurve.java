/*
 * Builds a polynomial response curve from up to four attributes and evaluates it in log10 space.
 * The array length is the index of the highest nonzero coefficient plus one, with at least one
 * entry. A single-entry curve is returned as a plain constant instead of a power of ten.
 */
package org.telralin;

import com.miroria.api.utils.AttributeMap;

class ResponseCurve {

    // Attribute names, stored XOR-encoded.
    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode("")
    };

    double[] coefficients;
    final DoseResponseModel owner;

    ResponseCurve(final DoseResponseModel owner, final AttributeMap attrs) {
        this.owner = owner;


        double logP0 = attrs.getDouble(STRINGS[3]);
        double logP1 = attrs.getDouble(STRINGS[1]);
        double logP2 = attrs.getDouble(STRINGS[2]);
        double logP3 = attrs.getDouble(STRINGS[0]);

        // Lower coefficients are kept even when they are zero: with p1 = 0, p2 = 3 and p3 = 0, np
        // is 3 and the array is {p0, 0, 3}.
        int np = 1;
        if (logP1 != 0) np = 2;
        if (logP2 != 0) np = 3;
        if (logP3 != 0) np = 4;

        coefficients = new double[np];

        coefficients[0] = logP0;

        if (np > 1) coefficients[1] = logP1;
        if (np > 2) coefficients[2] = logP2;
        if (np > 3) coefficients[3] = logP3;

    }

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int k = 0; k < chars.length; k++) {
            int key;
            switch (k % 5) {
                case 0:
                    key = 104;
                    break;
                case 1:
                    key = 13;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 38;
                    break;
            }
            chars[k] = (char) (chars[k] ^ key);
        }
        return new String(chars).intern();
    }

    double evaluate(double concentration) {
        // With one coefficient the value is coefficients[0] itself, not 10 raised to it. Otherwise
        // the concentration is mapped to 7c - 77 using the owner's constants.
        if (coefficients.length == 1) return coefficients[0];
        return Math.pow(10, Biochemistry.evaluatePolynomial(coefficients, owner.LH_OVA_SCALE * concentration - owner.LH_OVA_OFFSET));
    }
}
