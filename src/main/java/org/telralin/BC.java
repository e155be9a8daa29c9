package org.telralin;

/**
 * The correction of the marker likelihoods for twin pregnancies. For dichorionic twins only one fetus is taken as
 * affected, so each likelihood ratio r of an affected against an unaffected pregnancy counts as (1 + r) / 2; the
 * factors returned are the corrected ratios over the uncorrected ones (1.0 where nothing is corrected).
 */
class BC implements PDFCalc {

    private double pdf21 = 1.0;
    private double pdf18 = 1.0;
    private double pdf13 = 1.0;
    private final double pdfU = 1.0;

    void apply(NodeDataMap record, LicenseEntry licence, PdfCalculator calculator, boolean dichorionic, Methods methods) {
        pdf21 = pdf18 = pdf13 = 1.0;
        if (!dichorionic || calculator == null || licence == null || licence.getExpired() || !calculator.computePdfs())
            return;
        double u = calculator.getPdfU();
        if (u <= 0)
            return;
        pdf21 = damp(calculator.getPdf21() / u);
        pdf18 = damp(calculator.getPdf18() / u);
        pdf13 = damp(calculator.getPdf13() / u);
    }

    private static double damp(double ratio) {
        return ratio > 0 ? (1.0 + ratio) / 2.0 / ratio : 1.0;
    }

    public double getPdf21() {
        return pdf21;
    }

    public double getPdf18() {
        return pdf18;
    }

    public double getPdf13() {
        return pdf13;
    }

    public double getPdfU() {
        return pdfU;
    }
}
