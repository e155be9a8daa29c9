/*
 * Mutable pair of two strings, both null until set.
 */
package com.miroria.api.chart;

class LabelPair {
    String first;
    String second;

    LabelPair() {
    }
}
