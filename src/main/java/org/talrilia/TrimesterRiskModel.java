package org.talrilia;

import org.telralin.PdfCalculator;

/**
 * The likelihood ratios of the trisomies from the nuchal translucency at the crown-rump length
 * of the first-trimester scan: the mixture model of the risk engine's PDF calculator
 * (org.telralin.PdfCalculator), as the ratio of each trisomy's density to the unaffected one.
 */
class TrimesterRiskModel extends BaseModel {
    private static final long serialVersionUID = 1L;

    private final float crownRumpLength;

    private final float nuchalTranslucency;

    private final PdfCalculator pdf;

    TrimesterRiskModel(float crownRumpLength, float nuchalTranslucency) {
        this.crownRumpLength = crownRumpLength;
        this.nuchalTranslucency = nuchalTranslucency;
        this.pdf = new PdfCalculator(crownRumpLength, nuchalTranslucency);
    }

    /** Computes the ratios; false (and all ratios 1) when the crown-rump length is out of range. */
    boolean computeRisks() {
        reset(1.0);
        if (!pdf.computePdfs()) return false;
        put(Condition.tr21, pdf.getPdf21() / pdf.getPdfU());
        put(Condition.tr18, pdf.getPdf18() / pdf.getPdfU());
        put(Condition.tr13, pdf.getPdf13() / pdf.getPdfU());
        return true;
    }

    float getCrownRumpLength() {
        return crownRumpLength;
    }

    float getNuchalTranslucency() {
        return nuchalTranslucency;
    }

    /**
     * The nuchal translucency centile of the crown-rump length: index -1, 0 or 1 for the 5th,
     * 50th and 95th.
     * @throws Exception when the length or the index is out of the table
     */
    static double lookupRiskRatio(float crownRumpLength, int index) throws Exception {
        double v = PdfCalculator.lookupCoefficient(crownRumpLength, index);
        if (Double.isNaN(v)) throw new Exception("no value for " + crownRumpLength + " mm, " + index);
        return v;
    }
}
