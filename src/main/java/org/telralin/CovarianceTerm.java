/*
 * Computes a covariance once, at construction, as the product of two distributions' standard
 * deviations and a correlation coefficient.
 */
package org.telralin;

class CovarianceTerm {

    CovarianceTerm(Distribution a, Distribution b, double pearson_correlation) {
        this.covariance = a.getStdev() * b.getStdev() * pearson_correlation;
    }

    public double getCovariance() {
        return covariance;
    }

    private double covariance;
}
