package org.talrilia;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The risks of one visit: the background risk of each condition times the likelihood ratios of
 * the models added (calibrated markers, nuchal translucency, other markers). As a component of
 * another profile, a profile gives its own values as likelihood ratios.
 */
class RiskProfile extends RiskMap {
    private static final long serialVersionUID = 1L;

    private final Background background;

    private final ArrayList<RiskMap> components = new ArrayList<RiskMap>();

    /** A profile over the background risks. */
    RiskProfile(Background background) {
        this.background = background;
    }

    /** A component whose values are likelihood ratios, neutral until it is calibrated. */
    RiskProfile() {
        this.background = null;
        reset(1.0);
    }

    void add(RiskMap component) {
        components.add(component);
    }

    /** Computes each condition's risk: the background risk times the components' ratios. */
    void update() {
        if (background == null) return;
        for (Condition c : background.keySet()) {
            double risk = background.ratio(c);
            for (RiskMap m : components) risk *= m.ratio(c);
            put(c, risk);
        }
    }

    /** Calibrates the component from the measured results (see CalibrationStore). */
    void calibrate(ArrayList<Result> testResults, ArrayList<Result> declinedResults, Collection<String> samples) {
    }

    /** The result of a measured value of a calibrated marker (see CalibrationStore). */
    Result calculateResult(String compound, String modelID, double alertMin, double riskE, double riskF, double riskX,
            Collection<String> elements) {
        return null;
    }
}
