/*
 * Computes the multivariate normal probability density for a fixed mean vector and covariance
 * matrix. The inverse and determinant of the covariance are computed once in the constructor, so
 * each density call only needs a quadratic form and an exponential.
 */
package com.miroria.api.biochemistry;

import org.apache.commons.math.linear.Array2DRowRealMatrix;
import org.apache.commons.math.linear.ArrayRealVector;
import org.apache.commons.math.linear.LUDecompositionImpl;
import org.apache.commons.math.linear.RealMatrix;
import org.apache.commons.math.linear.RealVector;

class MultivariateNormal
{
    double          determinant;
    RealVector      mean;
    RealMatrix      covariance;
    RealMatrix      inverseCovariance;

    MultivariateNormal( RealVector m, RealMatrix c )
    {
        mean = m;
        covariance = c;
        inverseCovariance = new LUDecompositionImpl(c).getSolver().getInverse();
        determinant = new LUDecompositionImpl(c).getDeterminant();
    }

    MultivariateNormal( double [] m, double [][] c )
    {
        this( new ArrayRealVector(m), new Array2DRowRealMatrix(c) );
    }

    double density( double [] x )
    {
        return( density(new ArrayRealVector(x)) );
    }

    double density( RealVector x )
    {
        RealVector diff = x.subtract( mean );
        RealMatrix A = inverseCovariance;
        RealVector B = A.preMultiply( diff );
        double exponent = -0.5*B.dotProduct( diff );
        // 6.283185307179586 is 2π, so the coefficient is 1/((2π)^(k/2)·sqrt(|det|)). For example,
        // with k = 2 and det = 4 it is 1/(2π·2) ≈ 0.0796.
        double coefficient = 1.0/(Math.pow(6.283185307179586,x.getDimension()/2.) * Math.sqrt(Math.abs(determinant)) );

        return( coefficient * Math.exp( exponent ) );
    }
}
