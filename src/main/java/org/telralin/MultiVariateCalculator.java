/*
 * Computes, for each requested name, the density of a multivariate normal distribution at the
 * log10 values of a list of estimates. `pdf` builds one `Distribution` per estimate from its
 * dose-response model. It also builds one covariance term for each pair of estimates, taken from
 * the first chemical species that matches the pair. It then passes both lists to `density`, which
 * assembles the median vector and the covariance matrix and evaluates the density. Error and
 * parameter texts come from the static `messages` array, which `decode` fills when the class
 * loads.
 */
package org.telralin;

import com.miroria.api.data.DataMap;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A class to perform multivariate calculations.
 */
public class MultiVariateCalculator {
    
    /**
     * Used when `pdf` gets a null request, and its order sets the order of the results. `messages`
     * is static, so it is already filled when this instance field is initialized.
     */
    private String[] defaultNames = new String[] {messages[4], 
    messages[7], messages[5], messages[6]};
    
    /**
     * Calculates PDF values, one for each requested name
     * @param estimates
     * @param doseMap
     * @param species
     * @param addParams
     * @param dataRequest names to evaluate, or null for the defaults
     * @return pdf values
     * @throws java.lang.Exception
     */
    public double[] pdf(ArrayList<Estimate> estimates, DataMap<DoseResponseModel> doseMap,
            ArrayList<ChemicalSpecies> species, Collection<String> addParams, 
            String[] dataRequest) throws Exception {

        double[] logEstimates = new double[estimates.size()];
        for (int j = 0; j < estimates.size(); j++) {
            // These log values are the point at which the density is evaluated. A value of zero
            // gives negative infinity and a negative value gives NaN.
            logEstimates[j] = Math.log10(estimates.get(j).value);
        }

        // `addParams` must be non-null. Its membership test sets, once for all keys, whether
        // responses are halved.
        boolean perIncrease = addParams.contains(messages[1]);

        double doseResponse;

        if (dataRequest == null) {
            dataRequest = defaultNames;
        }

        double[] pdfValues = new double[dataRequest.length];
        int index = 0;
        for (String key : dataRequest) {

            ArrayList<Distribution> distributions = new ArrayList<Distribution>();
            for (Estimate estimate : estimates) {
                DoseResponseModel model = doseMap.get(estimate.name);
                if (model == null) {
                    // Every estimate name must have a model in `doseMap`, otherwise the whole call
                    // fails with the missing name.
                    throw new IllegalArgumentException(messages[0] + estimate.name);
                }
                doseResponse = model.getResponse(key, estimate.dose);
                if (perIncrease) { //then dose response is halved except for the first default name
                    if (key.equals(messages[4]) == false) {
                        // For example, a response of 8 becomes 4 for every key except
                        // `messages[4]`, which keeps the full value.
                        doseResponse = doseResponse / 2;
                    }
                }
                distributions.add(new Distribution(doseResponse, model.getConstant(key)));
            }


            //A list containing the covariance of the estimates
            ArrayList<CovarianceTerm> covarianceList = new ArrayList<CovarianceTerm>();
            // Each unordered pair i < j is visited once. Three estimates give the pairs (0,1),
            // (0,2) and (1,2), which produce three terms in that order.
            for (int i = 0; i < estimates.size() - 1; i++) {
                for (int j = i + 1; j < estimates.size(); j++) {
                    
                    for (ChemicalSpecies chemical : species) {
                        //Find out whether the chemical species matches the 
                        // models at estimate(i) and (j)
                        if (chemical.matches(estimates.get(i).name, estimates.get(j).name) == true) {
                            CovarianceTerm term = new CovarianceTerm(
                                    distributions.get(i), distributions.get(j), 
                                    chemical.values.get(key).doubleValue());
                            covarianceList.add(term);
                            // Only the first matching species contributes a term for a pair.
                            break;
                        }
                    }
                    if (covarianceList.size() < i + 1) { //no covariance found
                        // The exception text names both estimates of the pair.
                        throw new IllegalArgumentException(messages[2] + estimates.get(i).name + messages[3] + estimates.get(j).name);
                    }
                }
            }
            // `index` advances once per requested name, so `pdfValues` lines up position by
            // position with `dataRequest`.
            pdfValues[index++] = density(logEstimates, distributions, covarianceList);
        }
        return pdfValues;
    }

    /**
     * @param means
     * @param distributions
     * @param covarianceList
     * @return the density of the multivariate normal distribution at means
     */
    private double density(double[] means, ArrayList<Distribution> distributions,
            ArrayList<CovarianceTerm> covarianceList) {

        // The medians serve as the mean vector of the distribution, while the `means` parameter is
        // the point at which it is evaluated.
        double[] x = new double[distributions.size()];
        for (int i = 0; i < distributions.size(); i++) {
            x[i] = distributions.get(i).getMedian();
        }

        double[][] yaxis = new double[distributions.size()][distributions.size()];
        for (int i = 0; i < distributions.size(); i++) {
            // Variances fill the diagonal, and each covariance is written into both triangles so
            // the matrix stays symmetric.
            yaxis[i][i] = distributions.get(i).getVariance();
            for (int j = 0; j < i; j++) {
                yaxis[i][j] = covarianceList.get(j + i - 1).getCovariance();
                yaxis[j][i] = covarianceList.get(j + i - 1).getCovariance();
            }
        }

        MultiVariateNormalDistribution mvDistr
                = new MultiVariateNormalDistribution(x, yaxis);

        double density = mvDistr.density(means);
        return density;
    }

    //XORs every character with a repeating five-value key
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        // The same five-step XOR cycle as in `Methods`, with its own key values, applied to a copy
        // of the input's characters.
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 80;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 46;
                    break;
                case 3:
                    key = 13;
                    break;
                default:
                    key = 64;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Built once when the class loads.
     */
    private static final String[] messages = new String[] { 
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode("")
    };

    
}
