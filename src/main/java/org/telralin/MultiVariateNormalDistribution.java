/*
 * Evaluates the density of a multivariate normal distribution. The constructor precomputes the
 * inverse and determinant of the covariance by LU decomposition, and each density call reuses
 * them.
 */
package org.telralin;

import org.apache.commons.math.linear.Array2DRowRealMatrix;
import org.apache.commons.math.linear.ArrayRealVector;
import org.apache.commons.math.linear.LUDecompositionImpl;
import org.apache.commons.math.linear.RealMatrix;
import org.apache.commons.math.linear.RealVector;

public class MultiVariateNormalDistribution {

	RealMatrix inverseCovariance;
	double determinant;
	RealVector mean;
	RealMatrix covariance;

	MultiVariateNormalDistribution(RealVector mean,
			RealMatrix covariance) {
		this.mean = mean;
		this.covariance = covariance;
		this.inverseCovariance = new LUDecompositionImpl(covariance)
				.getSolver().getInverse();
		determinant = new LUDecompositionImpl(covariance).getDeterminant();
	}

	MultiVariateNormalDistribution(double[] mean, double[][] covariance) {
		this(new ArrayRealVector(mean), new Array2DRowRealMatrix(covariance));
	}

	double density(double[] x) {
		return density(new ArrayRealVector(x));
	}

	double density(RealVector x) {
		RealVector d = x.subtract(mean);
		// This is the quadratic form dᵀΣ⁻¹d. For example, an identity covariance with d = (1, 2)
		// gives 1 + 4 = 5.
		double mahalanobisDistance = this.inverseCovariance
				.preMultiply(d).dotProduct(d);
		// The normaliser is (2π)^(k/2)·√|det Σ|, where k is the dimension of x, so x must match
		// the mean's dimension for the subtraction. The absolute value keeps a negative
		// determinant out of the square root.
		return 1 / (Math.pow(2 * Math.PI, x.getDimension() / 2.0) * Math
				.sqrt(Math.abs(determinant)))
				* Math.exp(-0.5 * (mahalanobisDistance));
	}
}
