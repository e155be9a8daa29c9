/*
 * Evaluates a multivariate normal density. The inverse and determinant of the variance are
 * computed once at construction, so each density call needs only a matrix-vector product.
 */
package org.talrilia;

import org.apache.commons.math.linear.Array2DRowRealMatrix;
import org.apache.commons.math.linear.ArrayRealVector;
import org.apache.commons.math.linear.LUDecompositionImpl;
import org.apache.commons.math.linear.RealMatrix;
import org.apache.commons.math.linear.RealVector;

class MultivariateNormal {

  private RealVector mean;

  private RealMatrix inverse;

  private double determinant;

  MultivariateNormal(RealVector mean, RealMatrix variance) {

    this.mean = mean;

    inverse = new LUDecompositionImpl(variance).getSolver().getInverse();

    determinant = new LUDecompositionImpl(variance).getDeterminant();
  }

  MultivariateNormal(double[] mean, double[][] variance) {

    this(new ArrayRealVector(mean), new Array2DRowRealMatrix(variance));
  }

  double density(double[] val) {

    return density(new ArrayRealVector(val));
  }

  double density(RealVector val) {

    val = val.subtract(mean);

    final double power = inverse.preMultiply(val).dotProduct(val);
    // The normalizer is (2π)^(k/2) · sqrt(|det|); dividing by 2D keeps odd dimensions exact.
    // Example: one dimension, mean 0, variance 1 and val 0 give power 0 and density 1/sqrt(2π) ≈
    // 0.399.
    final double div = Math.pow(2 * Math.PI, val.getDimension() / 2D) * Math.sqrt(Math.abs(determinant));

    return (1 / div) * Math.exp(-0.5D * power);
  }
}
