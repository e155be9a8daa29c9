/*
 * Compares MultivariateNormal densities with the closed form of a bivariate normal.
 */
package org.talrilia;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MultivariateNormalTest {

    @Test
    public void densityOfAStandardBivariateNormal() {
        MultivariateNormal n = new MultivariateNormal(new double[] { 0, 0 }, new double[][] { { 1, 0 }, { 0, 1 } });
        // At the mean of the standard case the exponent is 0; at (1, 0) it is -1/2.
        assertEquals(1 / (2 * Math.PI), n.density(new double[] { 0, 0 }), 1e-12);
        assertEquals(Math.exp(-0.5) / (2 * Math.PI), n.density(new double[] { 1, 0 }), 1e-12);
    }

    @Test
    public void densityOfACorrelatedNormalWithAShiftedMean() {
        double rho = 0.5, s1 = 2, s2 = 3;
        MultivariateNormal n = new MultivariateNormal(new double[] { 1, -1 },
                new double[][] { { s1 * s1, rho * s1 * s2 }, { rho * s1 * s2, s2 * s2 } });
        double x = 2, y = 1;
        double zx = (x - 1) / s1, zy = (y + 1) / s2;
        // Here zx = 0.5 and zy = 2/3, so q = (0.25 - 1/3 + 4/9) / 0.75, about 0.481.
        double q = (zx * zx - 2 * rho * zx * zy + zy * zy) / (1 - rho * rho);
        double expected = Math.exp(-q / 2) / (2 * Math.PI * s1 * s2 * Math.sqrt(1 - rho * rho));
        assertEquals(expected, n.density(new double[] { x, y }), 1e-12);
    }
}
