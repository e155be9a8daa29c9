package org.talrilia;

/** A model whose result is a likelihood ratio for each condition; neutral (1) until it predicts. */
class BaseModel extends RiskMap {
    private static final long serialVersionUID = 1L;

    BaseModel() {
        reset(1.0);
    }

    void resetAll(double value) {
        reset(value);
    }
}
