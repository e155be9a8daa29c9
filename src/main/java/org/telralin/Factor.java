package org.telralin;

/**
 * The parameters of one factor of a dose response model: the polynomial of the baseline response and its
 * logarithmic term, the limits of the concentration, the clamp of the result, and the polynomial of the curve.
 */
class Factor {

    final DoseResponseModel model;
    final double[] coefficients = new double[4];
    double logCoefficient;
    int logOffset;
    double lowerLimit;
    double upperLimit;
    double clampMin;
    double clampMax;
    final double[] curveCoefficients = new double[4];

    Factor(DoseResponseModel model) {
        this.model = model;
    }
}
