/*
 * Derives a ratio from values in the Variable's data and assigns either that ratio or a banded
 * constant chosen from it. A static initializer decodes nine lookup keys once. execute then reads
 * a day count, points, a sex code, a trend code and a quantity, plus a pair of factors chosen by
 * the sex code. With an empty or non-positive expression the ratio is assigned directly; a
 * positive integer expression instead divides it by a quadratic in weeks and maps the quotient to
 * a fixed constant. Failing any input guard makes execute return false.
 */
package com.miroria.api.calculator;

import com.miroria.api.data.RecordTree;

public class LHR implements Function {
    /**
     * keys[1], [4], [3], [6] and [5] feed days, points, sex, trend and quantity; keys[2] and [7]
     * give the factors for sex 1, and keys[8] and [0] those for sex 2.
     */
    private static final String[] keys;

    // decodes the lookup keys, one encoded string per pass
    static {
        // Uses the same scheme as CanadianNF_LR with a different five-value mask cycle: step -1
        // fills slot 0, each step k from 0 to 6 fills slot k+1 and moves on, and step 7 fills slot
        // 8 and publishes the array.
        String[] decoded = new String[9];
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
                            mask = 57;
                            break;
                        case 1:
                            mask = 119;
                            break;
                        case 2:
                            mask = 18;
                            break;
                        case 3:
                            mask = 55;
                            break;
                        default:
                            mask = 85;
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
                            target = decoded;
                            index = 2;
                            encoded = "";
                            step = 1;
                            continue outer;
                        case 1:
                            target[index] = value;
                            target = decoded;
                            index = 3;
                            encoded = "";
                            step = 2;
                            continue outer;
                        case 2:
                            target[index] = value;
                            target = decoded;
                            index = 4;
                            encoded = "";
                            step = 3;
                            continue outer;
                        case 3:
                            target[index] = value;
                            target = decoded;
                            index = 5;
                            encoded = "";
                            step = 4;
                            continue outer;
                        case 4:
                            target[index] = value;
                            target = decoded;
                            index = 6;
                            encoded = "";
                            step = 5;
                            continue outer;
                        case 5:
                            target[index] = value;
                            target = decoded;
                            index = 7;
                            encoded = "";
                            step = 6;
                            continue outer;
                        case 6:
                            target[index] = value;
                            target = decoded;
                            index = 8;
                            encoded = "";
                            step = 7;
                            continue outer;
                        case 7:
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

    @Override
    public boolean execute(String expression, Variable var) throws CalcException {
        // unit stays 0 unless the expression parses to a positive int; a non-numeric expression
        // makes parseInt throw NumberFormatException, which propagates unchecked.
        byte unit = 0;
        int nDays = 0;
        if (expression != null) {
            if (expression.length() > 0) {
                nDays = Integer.parseInt(expression);
                if (nDays > 0) {
                    unit = 1;
                }
            }
        }

        RecordTree data = var.getData();
        // The no-argument Assign runs before any guard, so every false return leaves the Variable
        // as that call sets it.
        var.Assign();
        Variable value2 = data.get(keys[1], null);
        // The day count is turned into weeks; a missing value becomes 0.0 and fails the nLTDAYS >
        // 0 guard below.
        double nLTDAYS = value2 != null ? value2.toDouble() / 7.0 : 0.0;
        value2 = data.get(keys[4], null);
        double ePoints = value2 != null ? value2.toDouble() : 0.0;
        value2 = data.get(keys[3], null);
        // A missing sex, trend or quantity defaults to 0, which fails the sex and quantity checks
        // but is an accepted trend.
        int nSex = value2 != null ? value2.toInt() : 0;
        value2 = data.get(keys[6], null);
        int nTREND = value2 != null ? value2.toInt() : 0;
        value2 = data.get(keys[5], null);
        int nTXQTY = value2 != null ? value2.toInt() : 0;
        if (nSex >= 1 && nSex <= 2 && nLTDAYS > 0.0) {
            double tUFLD;
            if (ePoints > 0.0) {
                // Trends 0 to 2 share one path; when nTXQTY is not 2 or either factor is not
                // positive, control falls through to default and returns false.
                switch(nTREND) {
                    case 0:
                    case 1:
                    case 2:
                        if (nTXQTY == 2) {
                            tUFLD = 0.0;
                            double tRECD;
                            if (nSex == 1) {
                                value2 = data.get(keys[2], null);
                                tUFLD = value2 != null ? value2.toDouble() : 0.0;
                                value2 = data.get(keys[7], null);
                                tRECD = value2 != null ? value2.toDouble() : 0.0;
                            } else {
                                value2 = data.get(keys[8], null);
                                tUFLD = value2 != null ? value2.toDouble() : 0.0;
                                value2 = data.get(keys[0], null);
                                tRECD = value2 != null ? value2.toDouble() : 0.0;
                            }

                            if (tUFLD > 0.0 && tRECD > 0.0) {
                                // Example: tUFLD = 2, tRECD = 3 and ePoints = 10 give eNF = 0.6,
                                // which is assigned as is when unit is 0.
                                double eNF = tUFLD * tRECD / ePoints;
                                if (unit == 0) {
                                    var.Assign(eNF);
                                    return true;
                                }

                                double tLR = 0.0;
                                if (nSex == 1) {
                                    // Example for sex 1: 140 days is 20 weeks, so tLR = -1.92 +
                                    // 7.99 - 3.4802 = 2.5898, and eNF becomes 0.6 / 2.5898, about
                                    // 0.232.
                                    tLR = -0.0048 * nLTDAYS * nLTDAYS + 0.3995 * nLTDAYS - 3.4802;
                                } else {
                                    // For sex 2 at 20 weeks, tLR = -1.68 + 6.086 - 2.5957 =
                                    // 1.8103, so 0.6 becomes about 0.331.
                                    tLR = -0.0042 * nLTDAYS * nLTDAYS + 0.3043 * nLTDAYS - 2.5957;
                                }

                                eNF /= tLR;
                                // The bands mix inclusive and exclusive bounds (<= 0.25, < 0.36, <
                                // 0.46, then the top band); the 0.232 example gives 15.4 here and
                                // 30.0 for trend 2.
                                if (nSex == 1 && nTREND == 1) {
                                    if (eNF <= 0.25) {
                                        var.Assign(15.4);
                                    } else if (eNF < 0.36) {
                                        var.Assign(55.4);
                                    } else if (eNF < 0.46) {
                                        var.Assign(65.9);
                                    } else {
                                        var.Assign(100.0);
                                    }
                                } else if (nSex == 1 && nTREND == 2) {
                                    // Trend 2 adds a band up to and including 0.55 before its last
                                    // constant.
                                    if (eNF <= 0.25) {
                                        var.Assign(30.0);
                                    } else if (eNF < 0.36) {
                                        var.Assign(65.9);
                                    } else if (eNF < 0.46) {
                                        var.Assign(76.6);
                                    } else if (eNF <= 0.55) {
                                        var.Assign(89.2);
                                    } else {
                                        var.Assign(83.3);
                                    }
                                } else if (nSex == 2) {
                                    // Sex 2 ignores the trend and uses two cut-offs; the 0.331
                                    // example falls in the first band and assigns 0.0.
                                    if (eNF <= 0.46) {
                                        var.Assign(0.0);
                                    } else if (eNF <= 0.55) {
                                        var.Assign(60.0);
                                    } else {
                                        var.Assign(66.7);
                                    }
                                }

                                // Sex 1 with trend 0 matches none of the branches above, so it
                                // returns true having made only the no-argument Assign call.
                                return true;
                            }
                        }
                    default:
                        return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
