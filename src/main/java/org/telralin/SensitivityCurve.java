/*
 * Cubic polynomial in the shifted concentration 7c - 77; DoseResponseModel.loadSensitivity fills
 * in its coefficients and a separate constant. evaluate returns the raw polynomial, not a power of
 * ten.
 */
package org.telralin;

class SensitivityCurve {

    double constant;

    double[] coefficients;
    final DoseResponseModel owner;

    SensitivityCurve(final DoseResponseModel owner) {
        this.owner = owner;

        coefficients = new double[]{0, 0, 0, 0};
    }

    double evaluate(double concentration) {
        return Biochemistry.evaluatePolynomial(coefficients, owner.LH_OVA_SCALE * concentration - owner.LH_OVA_OFFSET);
    }

    double getConstant() {
        return constant;
    }
}
