/*
 * Looks up a value in a fixed 17-row table from two numbers read from the Variable's data, and
 * assigns it to that Variable when it is positive. A static initializer builds the two lookup keys
 * once per class load, and the constructor fills the table. execute reads both inputs and hands
 * them to interpolate, which picks one cell without blending neighbouring entries. execute returns
 * true on every path that does not throw, including when an input is absent.
 */
package com.miroria.api.calculator;

public class CanadianNF_LR implements Function {
    /**
     * Column 0 of each row is the row key, from 28 to 60 in steps of 2, and columns 1 to 7 hold
     * the results; a 0.0 cell leaves the Variable unassigned.
     */
    private double[][] table;
    /**
     * After class load, keys[1] names the row input and keys[0] the column input that execute
     * reads.
     */
    private static final String[] keys;

    // decodes the lookup keys, one encoded string per pass
    static {
        // Each pass XORs every char of the encoded string with a mask that cycles through five
        // values by position modulo 5, interns the result and stores it at index; step -1 fills
        // slot 0, and step 0 fills slot 1 and publishes the array to keys.
        String[] decoded = new String[2];
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        byte step = -1;

        outer:
        while (true) {
            char[] chars = encoded.toCharArray();
            int pos = 0;
            int length = chars.length;
            int mask;
            if (length == 1) {
                mask = 0;
            } else {
                mask = 1;
            }

            while (true) {
                if (mask <= 0) {
                    switch(pos % 5) {
                        case 0:
                            mask = 113;
                            break;
                        case 1:
                            mask = 14;
                            break;
                        case 2:
                            mask = 72;
                            break;
                        case 3:
                            mask = 32;
                            break;
                        default:
                            mask = 92;
                    }

                    chars[pos] = (char)(chars[pos] ^ mask);
                    ++pos;
                } else {
                    if (length > pos) {
                        mask = 0;
                        continue;
                    }

                    String value = (new String(chars)).intern();
                    switch(step) {
                        case 0:
                            target[index] = value;
                            keys = target;
                            break outer;
                    }

                    target[index] = value;
                    target = decoded;
                    index = 1;
                    encoded = "";
                    step = 0;
                    continue outer;
                }
            }
        }
    }

    public CanadianNF_LR() {
        this.table = new double[][]{{28.0, 0.41, 0.44, 0.72, 2.75, 17.78, 0.0, 0.0}, {30.0, 0.4, 0.43, 0.63, 2.11, 13.02, 0.0, 0.0}, {32.0, 0.4, 0.42, 0.57, 1.64, 9.57, 0.0, 0.0}, {34.0, 0.4, 0.42, 0.52, 1.3, 7.06, 0.0, 0.0}, {36.0, 0.4, 0.41, 0.49, 1.05, 5.23, 0.0, 0.0}, {38.0, 0.4, 0.41, 0.46, 0.87, 3.91, 26.33, 0.0}, {40.0, 0.4, 0.41, 0.45, 0.74, 2.95, 19.23, 0.0}, {42.0, 0.4, 0.4, 0.43, 0.65, 2.25, 14.07, 0.0}, {44.0, 0.4, 0.4, 0.42, 0.58, 1.74, 10.33, 0.0}, {46.0, 0.4, 0.4, 0.42, 0.53, 1.38, 7.61, 0.0}, {48.0, 0.4, 0.4, 0.41, 0.5, 1.11, 5.64, 0.0}, {50.0, 0.4, 0.4, 0.41, 0.47, 0.91, 4.2, 28.49}, {52.0, 0.4, 0.4, 0.41, 0.45, 0.77, 3.16, 20.8}, {54.0, 0.4, 0.4, 0.4, 0.44, 0.67, 2.4, 15.1}, {56.0, 0.4, 0.4, 0.4, 0.43, 0.6, 1.86, 11.16}, {58.0, 0.4, 0.4, 0.4, 0.42, 0.54, 1.46, 8.21}, {60.0, 0.4, 0.4, 0.4, 0.41, 0.5, 1.17, 6.07}};
    }

    @Override
    public boolean execute(String expression, Variable var) throws CalcException {
        // The no-argument Assign runs before either lookup, so the early returns leave the
        // Variable as that call sets it.
        var.Assign();
        Variable value2 = var.getData().get(keys[1], null);
        Variable value1 = var.getData().get(keys[0], null);
        if (value2 == null) {
            return true;
        } else if (value1 == null) {
            return true;
        } else {
            double nf = interpolate(value2.toDouble(), value1.toDouble());
            if (nf > 0.0) {
                var.Assign(nf);
            }
            return true;
        }
    }

    // row chosen by x (28..60), column by y (1..7); 0.0 outside that range
    double interpolate(double x, double y) {
        if (!(x < 28.0) && !(x > 60.0) && !(y < 1.0)) {
            // c is the whole part of y, capped at 7: y = 3.5 gives column 3, and y = 9 gives
            // column 7.
            int c = 1;
            if (!(y < 2.0)) {
                c = 2;
                if (!(y < 3.0)) {
                    c = 3;
                    if (!(y < 4.0)) {
                        c = 4;
                        if (!(y < 5.0)) {
                            c = 5;
                            if (!(y < 6.0)) {
                                c = 6;
                                if (!(y < 7.0)) {
                                    c = 7;
                                }
                            }
                        }
                    }
                }
            }

            // The first row whose key is within 1 of x wins, so an odd x takes the lower row: x =
            // 41, y = 3.5 stops at the 40 row and returns 0.45, while x = 28, y = 6.2 returns
            // table[0][6], which is 0.0.
            for(int i = 0; i < 18; ++i) {
                double delta = Math.abs(x - this.table[i][0]);
                if (delta <= 1.0) {
                    return this.table[i][c];
                }
            }

            return 0.0;
        } else {
            return 0.0;
        }
    }
}
