package org.talrilia;

class CurveSample {

    double[] samples;
    double start, end;
    // spread of the log values, form of the curve, and the correction terms (from index 1)
    double deviation;
    int mode;
    double[] firstCorrection = new double[0];
    double[] secondCorrection = new double[0];
    final CurveModel outer;

    CurveSample(CurveModel parent) {
        outer = parent;
        samples = new double[] { 0.0d, 0.0d, 0.0d, 0.0d };  
    } 

    double interpolate(double x) {
        return CalibrationStore.evaluatePolynomial(samples, x * 7 - 77.0d);  
    }

    double getStart() { return start; }
    double getEnd() { return end; }
    
}
