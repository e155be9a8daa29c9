/*
 * Holds a classification, either given directly or derived by comparing a score against a
 * threshold.
 */
package com.miroria.app.datascreen.risk;

class ClassifiedRisk {
    Classification classification;

    ClassifiedRisk(Classification classification) {
        this.classification = classification;
    }

    float score;

    ClassifiedRisk(float score, float threshold) {
        // A zero threshold gives NONE; otherwise score 3 with threshold 5 is BENIGN and score 5 is
        // MALIGNANT.
        if (threshold == 0) {
            classification = Classification.NONE;
        } else {
            if (score < threshold) {
                classification = Classification.BENIGN;
            } else {
                classification = Classification.MALIGNANT;
            }
        }
        this.score = score;
    }
}
