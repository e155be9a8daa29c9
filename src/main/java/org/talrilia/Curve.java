/*
 * Holds one curve built from an attribute map: three knot values and a shift, which interpolate
 * turns into a value at a given argument. The static block fills keys through decode before any
 * instance exists. The constructor reads four doubles by those names. interpolate either returns a
 * stored knot directly or passes the knots and a scaled, shifted argument to
 * CalibrationStore.evaluatePolynomial.
 */
package org.talrilia;

import com.miroria.api.utils.AttributeMap;

class Curve {
    final CurveModel owner;
    double[] knots;
    double shift;

    private static final String[] keys;

    static {
        keys = new String[4];
        keys[0] = decode("");
        keys[1] = decode("");
        keys[2] = decode("");
        keys[3] = decode("");
    }

    Curve(final CurveModel owner, final AttributeMap attrs) {
        this.owner = owner;
        final double ordinate = attrs.getDouble(keys[1]);
        final double abscissa = attrs.getDouble(keys[0]);
        final double control  = attrs.getDouble(keys[2]);
        // The array order differs from the read order: the value under keys[1] goes to index 0 and
        // the value under keys[0] to index 1. interpolate treats indexes 1 and 2 as the higher
        // coefficients.
        this.knots = new double[]{ordinate, abscissa, control};
        this.shift = attrs.getDouble(keys[3]);
    }

    double interpolate(double log10MM) {
        boolean neq = Trim1Risk.skipChecks;
        double result = this.knots[1];

        if (!neq) {
            // with both higher coefficients zero the curve is constant
            if (result == 0.0) {
                result = this.knots[2];
                if (neq) {
                    return result;
                }
                if (result == 0.0) {
                    return this.knots[0];
                }
            }
            // The argument is multiplied by 7 and then reduced by shift, so log10MM 0.5 with shift
            // 1.0 gives 2.5.
            result = CalibrationStore.evaluatePolynomial(this.knots, log10MM * 7.0 - this.shift);
        }

        return result;
    }

    private static String decode(String s) {
        final char[] chars = s.toCharArray();
        int len = chars.length;
        int pos = 0;
        boolean more = len != 1;
        char[] data = chars;

        while (true) {
            if (more) {
                if (len > pos) {
                    more = false;
                } else {
                    return new String(data).intern();
                }
            } else {
                // XOR loop
                char[] view = data;
                int i = pos;
                while (true) {
                    char c = view[i];
                    int mask;
                    // The mask repeats every five positions, so characters 0 and 5 share a mask;
                    // each character is flipped once, in place.
                    switch (pos % 5) {
                        case 0: mask = 0x24; break;
                        case 1: mask = 0x60; break;
                        case 2: mask = 0x3e; break;
                        case 3: mask = 0x4e; break;
                        default: mask = 0x4d; break;
                    }
                    view[i] = (char) (c ^ mask);
                    pos++;
                    if (len != 0) break;
                    view = data;
                    i = len;
                }
                more = true;
            }
        }
    }
}
