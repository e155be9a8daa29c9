package org.talrilia;

/**
 * A marker result: the marker (model) name, its value as a multiple of the median, the
 * gestation in weeks it was measured at, and whether it was computed from a measurement.
 */
class Result {
    final String name;
    /** the model the result belongs to: the marker name */
    final String modelId;
    double value;
    final double ratio;
    final boolean flagged;

    Result(String name, double value, double ratio, boolean flagged) {
        this.name = name;
        this.modelId = name;
        this.value = value;
        this.ratio = ratio;
        this.flagged = flagged;
    }

    /** Corrects the value by the factor (a laboratory's correction of the median). */
    void setFactor(double factor) {
        value *= factor;
    }
}
