package org.talrilia;

/**
 * Holds five weight values.
 */
class Weights {
    double weightA, weightB, weightC, weightD, weightE;
}
