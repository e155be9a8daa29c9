/*
 * Stores an angle and an age and scores the angle against an expected value that falls linearly
 * with age. Both constructors go through setValues, which zeroes the angle for non-positive inputs
 * and otherwise clamps it to 60–120. estimate treats a zero angle as neutral and returns 1.0.
 * median and cent95 expose the same age line as static helpers.
 */
package org.telralin;

public class FacialAngle {

    float angle;
    float age;

    // Lookup keys, stored XOR-encoded
    private static final String[] STRINGS = new String[2];

    static {
        final String[] encoded = { "", "" };
        for (int n = 0; n < encoded.length; n++)
            STRINGS[n] = decode(encoded[n]);
    }


    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            int mask;
            switch (n % 5) {
                case 0: mask = 51; break;
                case 1: mask = 30; break;
                case 2: mask = 26; break;
                case 3: mask = 25; break;
                default: mask = 23; break;
            }
            chars[n] = (char)(chars[n] ^ mask);
        }
        return new String(chars).intern();
    }


    /**
     * Fields keep their default 0 unless age lies in 45..84 and angle is positive; the negated
     * comparisons also reject NaN from getFloat, which leaves estimate at 1.0.
     */
    FacialAngle(final NodeDataMap data) {
        float age = data.getFloat(STRINGS[1]);
        float angle = data.getFloat(STRINGS[0]);
        if (!(age >= 45.0f)) {
            return;
        }
        if (!(age <= 84.0f)) {
            return;
        }
        if (!(angle > 0.0f)) {
            return;
        }
        this.setValues(angle, age);
    }


    FacialAngle(final float angle, final float age) {
        this.setValues(angle, age);
    }


    private void setValues(final float angle, final float age) {
        this.angle = angle;
        this.age = age;
        if (!(this.angle > 0.0f)) {
            this.angle = 0.0f;
            return;
        }
        if (!(this.age > 0.0f)) {
            this.angle = 0.0f;
            return;
        }
        // For example, 55 becomes 60 and 130 becomes 120; this test reads the parameter, which
        // still equals this.angle at this point.
        if (angle < 60.0f)
            this.angle = 60.0f;
        if (this.angle > 120.0f)
            this.angle = 120.0f;
    }


    // Ratio of two normal densities for the angle, limited to [0.2, 60]
    double estimate() {
        if (angle == 0.0f)
            return 1.0;
        final double DM = 6.227;
        // Same line as median(age); for age 60 it is 80.8835.
        final double alm = 89.2355 - 0.1392 * age;
        double sl = 4.657;
        double sm = sl;
        double skewness = 0.5;
        // Because sl and sm are equal, the exponent reduces to DM·(angle − alm − DM/2)/sl², so the
        // score is exactly 1 at alm + DM/2 and grows above that point; at age 60 and angle 80.8835
        // it is exp(−0.894) ≈ 0.41.
        double sq1 = Math.pow((angle - alm) / sl, 2.0) -
            Math.pow((angle - alm - DM) / sm, 2.0);
        double estimate = 1.0F * Math.exp(skewness * sq1);
        if (estimate < 0.2D) {
            estimate = 0.2D;
            return estimate;
        }
        if (estimate > 60.0D)
            estimate = 60.0D;
        return estimate;
    }


    public static double median(double age) {
        return (89.2355 - 0.1392 * age);
    }


    /**
     * The offset 7.660765 equals 1.645 × 4.657, the spread used in estimate; for age 60 the result
     * is 88.544.
     */
    public static double cent95(double age) {
        final double alm = 89.2355 - 0.1392 * age;
        return (alm + 7.6607650000000005);
    }

}
