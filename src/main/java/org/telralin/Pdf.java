package org.telralin;

/**
 * The codes of the sex of a patient in the risk data: the one with the raised base risk, the other one, and none.
 */
final class Pdf {

    static final int undefinedCode = 0;
    static final int raisedCode = 1;
    static final int baseCode = 2;

    private Pdf() {
    }
}
