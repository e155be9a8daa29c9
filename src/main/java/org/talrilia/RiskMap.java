package org.talrilia;

import java.util.EnumMap;

/** A value (a risk or a likelihood ratio) for each condition. */
public class RiskMap extends EnumMap<Condition, Double> {
    private static final long serialVersionUID = 1L;

    public RiskMap() {
        super(Condition.class);
    }

    /** Sets every condition to the value. */
    void reset(double value) {
        for (Condition c : Condition.values()) put(c, value);
    }

    /** Keeps the condition's value within the bounds. */
    void clamp(Condition c, double min, double max) {
        Double v = get(c);
        if (v == null) return;
        if (v < min) put(c, min);
        else if (v > max) put(c, max);
    }

    /** The value of the condition, 1 (no effect) when it has none. */
    double ratio(Condition c) {
        Double v = get(c);
        return v == null ? 1.0 : v.doubleValue();
    }

    /** Whether the trisomy values have been computed: positive numbers. */
    boolean isComplete() {
        for (Condition c : new Condition[] { Condition.tr21, Condition.tr18, Condition.tr13 }) {
            Double v = get(c);
            if (v == null || v.isNaN() || v.isInfinite() || v <= 0.0) return false;
        }
        return true;
    }
}
