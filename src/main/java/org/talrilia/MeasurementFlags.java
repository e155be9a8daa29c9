package org.talrilia;

/** Which of the extra markers a licence lets the probability model use. */
class MeasurementFlags {
    boolean hasFirstMarker;
    boolean hasSecondMarker;
}
