package com.miroria.api.biochemistry;

/**
 * The distribution of one analyte in a group: the median as a polynomial of the gestation (type 0) or its
 * logarithm (type 1), with a logarithmic term, the limits of the gestation it holds for, and the polynomial of the
 * weight correction.
 */
class Profile {

    final ChemicalProfile owner;
    int type;
    double[] medianCoefficients = new double[4];
    double logCoefficient;
    int logOffset;
    double lowerLimit;
    double upperLimit;
    double[] weightCoefficients = new double[4];

    Profile(ChemicalProfile owner) {
        this.owner = owner;
    }
}
