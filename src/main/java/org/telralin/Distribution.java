/*
 * Immutable pair of a median and a standard deviation; the variance is derived on demand as the
 * standard deviation squared.
 */
package org.telralin;

class Distribution {

  Distribution(double median, double stdev) {
    this.median = median;
    this.stdev = stdev;
  }

  public double getMedian() {
    return median;
  }

  public double getStdev() {
    return stdev;
  }

  public double getVariance() {
    return Math.pow(stdev, 2);
  }

  private double median, stdev;
}
