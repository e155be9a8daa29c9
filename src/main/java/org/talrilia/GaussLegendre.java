/*
 * Produces the sample points and matching weights of a quadrature rule: summing coefficients[i] *
 * f(values[i]) over all i approximates the integral of f over [a, b].
 */
package org.talrilia;

class GaussLegendre {

  static double[] nodes = { -0.861136311594053, -0.339981043584856, 0.339981043584856, 0.861136311594053 };

  /**
   * The weights for the inner nodes (±0.34) come first, then the outer nodes (±0.86); the
   * coefficient pattern below pairs them accordingly.
   */
  static double[] weights = { 0.652145154862546, 0.347854845137454 };

  double[] values;
  double[] coefficients;

  // Composite four-point Gauss-Legendre rule over [a, b] split into delta sub-intervals.
  static GaussLegendre build(final double a, final double b, final int delta) {

    final GaussLegendre g = new GaussLegendre();

    // A delta of 0 gives empty arrays, so the sum is 0; a negative delta throws
    // NegativeArraySizeException.
    double[] nd = new double[GaussLegendre.nodes.length * delta];
    for (int n = 0; n < nd.length; n++) {
      nd[n] = GaussLegendre.nodes[n % GaussLegendre.nodes.length];
    }

    double[] wt = new double[GaussLegendre.weights.length];
    for (int w = 0; w < wt.length; w++) {
      wt[w] = GaussLegendre.weights[w] * ((b - a) / (2 * delta));
    }

    int index = 0;
    g.coefficients = new double[delta * GaussLegendre.nodes.length];
    // Coefficients follow node order for each sub-interval: outer, inner, inner, outer.
    for (int count = 0; count < delta; count++) {
      g.coefficients[index++] = wt[1];
      g.coefficients[index++] = wt[0];
      g.coefficients[index++] = wt[0];
      g.coefficients[index++] = wt[1];
    }

    double[] gp = new double[delta];
    for (int n = 0; n < delta; n++) {
      gp[n] = n;
    }

    double[] pt = new double[delta];
    double[] pth = new double[delta];
    for (int p = 0; p < delta; p++) {
      pt[p] = a + (((b - a) * gp[p]) / delta);
      pth[p] = pt[p] + ((b - a) / delta);
    }

    index = 0;
    double[] al = new double[pt.length * GaussLegendre.nodes.length];
    for (final double pg : pt) {
      al[index++] = pg;
      al[index++] = pg;
      al[index++] = pg;
      al[index++] = pg;
    }

    index = 0;
    double[] ah = new double[pth.length * GaussLegendre.nodes.length];
    for (final double eg : pth) {
      ah[index++] = eg;
      ah[index++] = eg;
      ah[index++] = eg;
      ah[index++] = eg;
    }

    g.values = new double[nd.length];
    for (int x = 0; x < nd.length; x++) {
      // Maps each standard node into its sub-interval [low, high] as the midpoint plus the
      // half-width times the node. Example: a = 0, b = 2, delta = 2 gives sub-intervals [0, 1] and
      // [1, 2]. The first value is (0 + 1 - 0.861) / 2 ≈ 0.069, and every weight is halved.
      g.values[x] = ((al[x] + ah[x]) + ((ah[x] - al[x]) * nd[x])) / 2;
    }

    return g;
  }
}
