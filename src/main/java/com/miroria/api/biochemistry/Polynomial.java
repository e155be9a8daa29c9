/*
 * Holds four coefficients, zeroed on construction, and an offset; evaluate passes only the
 * coefficients to Biochemistry.evalPolynomial, and the offset is returned separately.
 */
package com.miroria.api.biochemistry;

class Polynomial {

    final ChemicalProfile owner;
    double offset;
    double[] coefficients;

    double evaluate (double x) {
        return Biochemistry.evalPolynomial(coefficients, x);
    }

    double getOffset () { return offset; }

    Polynomial (ChemicalProfile owner) {
        this.owner = owner;
        coefficients = new double[4];
        for (int i = 0; i < 4; i++)
            coefficients[i] = 0;
    }
}
