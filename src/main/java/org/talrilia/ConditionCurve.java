package org.talrilia;

/**
 * The distribution of a marker's log10 multiple of the median in one condition: its mean, a
 * polynomial in the gestation (days past the offset), and its standard deviation.
 */
class ConditionCurve {
    double[] coefficients = new double[0];
    double deviation;
    double offset;

    double mean(double gestationDays) {
        return CalibrationStore.evaluatePolynomial(coefficients, gestationDays - offset);
    }
}
