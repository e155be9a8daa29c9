package org.talrilia;

import java.util.ArrayList;
import java.util.Collection;

import com.miroria.api.data.DataMap;

/**
 * Finds the likelihood ratios of the trisomies from the markers measured: the density of their
 * log10 multiples of the median under each condition (a multivariate normal whose means and
 * deviations are the markers' condition curves at the gestation, and whose correlations are the
 * similarity table's), divided by the density when unaffected.
 */
class Optimizer {

    private static final Condition[] CONDITIONS = { Condition.unaffected, Condition.tr21, Condition.tr18,
            Condition.tr13 };

    /**
     * @param results the markers measured (MoM values, gestation in weeks as their ratio)
     * @param declined markers that are reported but take no part in the ratios
     * @param models the markers' calibrations
     * @param factors the factors present (their corrections are already in the values)
     * @param prior likelihood ratios to multiply in, in the order unaffected, tr21, tr18, tr13, or null
     * @return the likelihood ratios of unaffected (1), tr21, tr18 and tr13
     */
    double[] solve(ArrayList<Result> results, ArrayList<Result> declined, DataMap<CurveModel> models,
            Collection<String> factors, double[] prior) {
        ArrayList<Result> used = new ArrayList<Result>();
        ArrayList<CurveModel> usedModels = new ArrayList<CurveModel>();
        for (Result r : results) {
            CurveModel m = models.get(r.modelId);
            if (m == null || r.value <= 0.0) continue;
            boolean complete = true;
            for (Condition c : CONDITIONS) {
                ConditionCurve cc = m.conditionCurves.get(c);
                if (cc == null || cc.deviation <= 0.0) complete = false;
            }
            if (complete) {
                used.add(r);
                usedModels.add(m);
            }
        }
        double[] ratios = { 1.0, 1.0, 1.0, 1.0 };
        int n = used.size();
        if (n > 0) {
            double[] x = new double[n];
            for (int i = 0; i < n; i++) x[i] = Math.log10(used.get(i).value);
            double[] density = new double[CONDITIONS.length];
            for (int k = 0; k < CONDITIONS.length; k++) {
                Condition c = CONDITIONS[k];
                double[] mean = new double[n];
                double[] sd = new double[n];
                for (int i = 0; i < n; i++) {
                    ConditionCurve cc = usedModels.get(i).conditionCurves.get(c);
                    mean[i] = cc.mean(used.get(i).ratio * 7.0);
                    sd[i] = cc.deviation;
                }
                double[][] cov = new double[n][n];
                for (int i = 0; i < n; i++) {
                    for (int j = 0; j < n; j++) {
                        double rho = i == j ? 1.0
                                : SimilarityTable.getSimilarity(used.get(i).modelId, used.get(j).modelId, c, false);
                        cov[i][j] = rho * sd[i] * sd[j];
                    }
                }
                density[k] = new MultivariateNormal(mean, cov).density(x);
            }
            for (int k = 1; k < CONDITIONS.length; k++) {
                ratios[k] = density[0] > 0.0 ? density[k] / density[0] : 1.0;
            }
        }
        if (prior != null) {
            for (int k = 0; k < ratios.length && k < prior.length; k++) ratios[k] *= prior[k];
        }
        return ratios;
    }
}
