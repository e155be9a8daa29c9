/*
 * Reads a stage from 1 to 5 and a positive value from the record tree and turns them into four
 * cumulative risks, which calculate stores or removes. Four base risks are scaled by the stage's
 * row of multipliers and by the factor-table row picked by the rounded value, then capped so the
 * first is at most 90 and all four together at most 99. getState recomputes the same risks and
 * compares them, to one decimal, with the stored outputs to choose CALC, RECALC or DISABLE. Every
 * key comes from a static string table built at class load. getState and calculate need records,
 * so they must not run after cleanup.
 */
package com.miroria.app.datascreen.risk;

import com.miroria.api.calculator.Variable;
import com.miroria.api.data.RecordTree;
import com.miroria.app.datascreen.RiskCalculator;
import com.miroria.app.datascreen.RiskHandler;

/**
 * Risk Cervix handler
 *
 */
public class RiskCervixHandler implements RiskCalculator {
    /**
     * Data records used by the calculation
     */
    RecordTree records;
    /**
     * Variables related to this system
     */
    protected String[] variableNames = {strings[1], strings[4], strings[2], strings[3]};
    /**
     * Multipliers per stage
     */
    private double[][] multipliers = {
            new double[]{1.07, 1.00, 0.98, 1.03},
            new double[]{4.42, 1.65, 1.64, 1.70},
            new double[]{1.99, 3.67, 3.91, 2.22},
            new double[]{0.97, 1.93, 2.63, 2.84},
            new double[]{0.58, 0.62, 0.63, 0.74},
    };
    /**
     * Factor table indexed by the rounded input value (1 to 50)
     */
    private double[][] lifeTable = {
            new double[]{1.00, 745.29, 74.29, 44.22, 369.36},
            new double[]{2.00, 409.86, 56.10, 34.78, 58.12},
            new double[]{3.00, 258.41, 48.75, 30.84, 35.82},
            new double[]{4.00, 172.11, 42.36, 27.35, 24.60},
            new double[]{5.00, 119.19, 36.81, 24.26, 18.10},
            new double[]{6.00, 85.02, 31.99, 21.51, 13.96},
            new double[]{7.00, 62.08, 27.80, 19.08, 11.15},
            new double[]{8.00, 46.20, 24.16, 16.92, 9.15},
            new double[]{9.00, 34.94, 20.99, 15.01, 7.66},
            new double[]{10.00, 26.79, 18.24, 13.31, 6.53},
            new double[]{11.00, 20.78, 15.85, 11.80, 5.64},
            new double[]{12.00, 16.29, 13.77, 10.47, 4.93},
            new double[]{13.00, 12.89, 11.97, 9.28, 4.35},
            new double[]{14.00, 10.28, 10.40, 8.23, 3.87},
            new double[]{15.00, 8.26, 9.04, 7.30, 3.47},
            new double[]{16.00, 6.68, 7.85, 6.48, 3.14},
            new double[]{17.00, 5.44, 6.82, 5.74, 2.85},
            new double[]{18.00, 4.45, 5.93, 5.09, 2.60},
            new double[]{19.00, 3.66, 5.15, 4.52, 2.39},
            new double[]{20.00, 3.03, 4.48, 4.01, 2.20},

            new double[]{21.00, 2.52, 3.89, 3.55, 2.03},
            new double[]{22.00, 2.10, 3.38, 3.15, 1.89},
            new double[]{23.00, 1.76, 2.94, 2.79, 1.76},
            new double[]{24.00, 1.48, 2.55, 2.48, 1.64},
            new double[]{25.00, 1.25, 2.22, 2.20, 1.53},
            new double[]{26.00, 1.05, 1.93, 1.95, 1.44},
            new double[]{27.00, 0.89, 1.68, 1.73, 1.35},
            new double[]{28.00, 0.76, 1.46, 1.53, 1.28},
            new double[]{29.00, 0.65, 1.27, 1.36, 1.21},
            new double[]{30.00, 0.56, 1.10, 1.21, 1.14},

            new double[]{31.00, 0.48, 0.96, 1.07, 1.08},
            new double[]{32.00, 0.41, 0.83, 0.95, 1.03},
            new double[]{33.00, 0.35, 0.72, 0.84, 0.98},
            new double[]{34.00, 0.31, 0.63, 0.75, 0.93},
            new double[]{35.00, 0.26, 0.54, 0.66, 0.89},
            new double[]{36.00, 0.23, 0.47, 0.59, 0.85},
            new double[]{37.00, 0.20, 0.41, 0.52, 0.81},
            new double[]{38.00, 0.17, 0.36, 0.46, 0.78},
            new double[]{39.00, 0.15, 0.31, 0.41, 0.74},
            new double[]{40.00, 0.13, 0.27, 0.36, 0.71},
            new double[]{41.00, 0.12, 0.23, 0.32, 0.68},
            new double[]{42.00, 0.10, 0.20, 0.29, 0.66},
            new double[]{43.00, 0.09, 0.18, 0.25, 0.63},
            new double[]{44.00, 0.08, 0.15, 0.22, 0.61},
            new double[]{45.00, 0.07, 0.13, 0.20, 0.59},
            new double[]{46.00, 0.06, 0.12, 0.18, 0.57},
            new double[]{47.00, 0.05, 0.10, 0.16, 0.55},
            new double[]{48.00, 0.05, 0.09, 0.14, 0.53},
            new double[]{49.00, 0.04, 0.08, 0.12, 0.51},
            new double[]{50.00, 0.04, 0.07, 0.11, 0.49},
    };

    /**
     * Construct risk cervix handler
     *
     * @param records records tree
     */
    public RiskCervixHandler(RecordTree records) {
        // Keeps the tree reference; all methods but getNotificationSequence and getRecalculateKey
        // read or write through it until cleanup clears it.
        this.records = records;
    }

    /**
     * Evaluate the state for calculation
     *
     * @return calculation state
     */
    @Override
    public RiskHandler.RiskState getState() {
        // Recomputes the risks from the current inputs so they can be checked against what
        // calculate stored earlier.
        double[] inputs = readInputs();
        // With no valid inputs, any output still stored is stale and asks for a recalculation that
        // removes it; with none stored the calculator is disabled.
        if (inputs == null) {
            for (String variableName : variableNames) {
                if (records.get(variableName, null) != null) {
                    return RiskHandler.RiskState.RECALC;
                }
            }
            return RiskHandler.RiskState.DISABLE;
        }
        for (int i = 0; i < inputs.length; i++) {
            // Outputs are stored in variableNames order, so index i pairs each stored value with
            // the matching fresh risk.
            Variable variable = records.get(variableNames[i], null);
            // A missing stored output returns CALC rather than RECALC, since there is nothing
            // stale to replace.
            if (variable == null) {
                return RiskHandler.RiskState.CALC;
            }
            // Values match to one decimal: 12.34 and 12.31 both round to 123 and match, while
            // 12.36 rounds to 124 and forces RECALC.
            if (Math.round(variable.toDouble() * 10) != Math.round(inputs[i] * 10)) {
                return RiskHandler.RiskState.RECALC;
            }
        }
        // Reached only when all four stored outputs match their fresh values.
        return RiskHandler.RiskState.CALC;
    }

    /**
     * Perform calculation
     */
    @Override
    public void calculate() {
        // Uses the same readInputs as getState, so what is stored is exactly what getState later
        // compares against.
        double[] inputs = readInputs();
        if (inputs == null) {
            // Invalid or absent inputs remove all four outputs so none stays behind.
            for (String variableName : variableNames) {
                records.remove(variableName, null);
            }
            return;
        }
        for (int i = 0; i < inputs.length; i++) {
            // Stores cumulative risk i under the i-th variable name.
            records.store(variableNames[i], inputs[i], null);
        }
    }

    /**
     * Get the calculation order
     *
     * @return get the sequence number
     */
    @Override
    public int getNotificationSequence() {
        return 240;
    }

    /**
     * Get the key to identify the recalculation
     *
     * @return get the key for the discard of analysis
     */
    @Override
    public String getRecalculateKey() {
        return strings[0];
    }

    /**
     * Cleanup the current risk calculator
     */
    @Override
    public void cleanup() {
        // Drops the tree reference; readInputs dereferences records with no null check, so
        // getState and calculate must not be called afterwards.
        records = null;
    }

    /**
     * Read available inputs
     *
     * @return array of inputs
     */
    private double[] readInputs() {

        // The value under strings[6] is read as an integer stage; if it is absent, outside 1 to 5,
        // or the value under strings[5] is missing or not positive, null comes back.
        Variable value = records.get(strings[6], null);
        if (value != null) {
            int stage = value.toInt();
            if (stage < 1 || stage > 5) {
                return null;
            }
            Variable tva = records.get(strings[5], null); // get TVA
            // Zero and negative values are rejected here; positive values are clamped later in
            // computeRisks.
            if (tva == null || tva.toDouble() <= 0) {
                return null;
            }
            // Converts the one-based stage to a zero-based multipliers row.
            return computeRisks(stage - 1, tva.toDouble());
        }
        return null;

    }

    /**
     * @param stage zero based stage index into the multipliers
     * @param tva   value selecting the factor table row
     * @return cumulative risks
     */
    private double[] computeRisks(int stage, double tva) {
        double[] risks = new double[]{0.23, 0.24, 0.57, 2.93};
        for (int i = 0; i < risks.length; i++) {
            // Stage 2 uses row 1: 0.23*4.42=1.017, 0.24*1.65=0.396, 0.57*1.64=0.935,
            // 2.93*1.70=4.981.
            risks[i] *= multipliers[stage][i];
        }
        // Rounds to the nearest whole number and clamps to 1..50, so 0.4 becomes 1 and 72 becomes
        // 50.
        int year = (int) Math.round(tva);
        if (year < 1) {
            year = 1;
        }
        if (year > 50) {
            year = 50;
        }
        for (int i = 0; i < risks.length; i++) {
            // Column 0 holds the row number, so factors come from columns 1 to 4; with value 10
            // the stage 2 risks become about 27.23, 7.22, 12.44 and 32.53.
            risks[i] *= lifeTable[year - 1][i + 1];
        }
        // Each later risk may take only what the earlier ones leave of 99: stage 2 with value 1
        // gives 757.7, 29.4, 41.3 and 1839.8 before capping, which become 90, 9, 0 and 0.
        if (risks[0] > 90) {
            risks[0] = 90;
        }
        if (risks[1] > 99 - risks[0]) {
            risks[1] = 99 - risks[0];
        }
        if (risks[2] > 99 - risks[0] - risks[1]) {
            risks[2] = 99 - risks[0] - risks[1];
        }
        if (risks[3] > 99 - risks[0] - risks[1] - risks[2]) {
            risks[3] = 99 - risks[0] - risks[1] - risks[2];
        }
        // Every capped risk is non-negative, so the four running sums never decrease and the last
        // is at most 99; the capped example yields 90, 99, 99, 99.
        double[] cumulative = new double[4];
        cumulative[0] = risks[0];
        cumulative[1] = risks[0] + risks[1];
        cumulative[2] = risks[0] + risks[1] + risks[2];
        cumulative[3] = risks[0] + risks[1] + risks[2] + risks[3];
        return cumulative;
    }

    /**
     * Seven keys read by index: 1 to 4 name the stored outputs, 0 is the recalculate key, and 5
     * and 6 are the inputs read by readInputs.
     */
    private static final String[] strings;

    static {
        // Runs once at class load, before any instance exists, so the variableNames initializer
        // can already index the table.
        String[] encoded = {"", "", "", "", "", "", ""};
        String[] res = new String[7];
        for (int index = 0; index < encoded.length; index++) {
            char[] charArray = encoded[index].toCharArray();
            int i = 0;
            // XOR each character with a repeating five-value key
            while (i < charArray.length) {
                int key;
                // The key depends only on position modulo 5, so positions 0, 5 and 10 share one
                // key.
                switch (i % 5) {
                    case 0: {
                        key = 36;
                        break;
                    }
                    case 1: {
                        key = 1;
                        break;
                    }
                    case 2: {
                        key = 58;
                        break;
                    }
                    case 3: {
                        key = 73;
                        break;
                    }
                    default: {
                        key = 22;
                        break;
                    }
                }
                charArray[i] = (char) (charArray[i] ^ key);
                i++;
            }
            // Interning returns one shared instance for equal strings.
            res[index] = new String(charArray).intern();
        }
        strings = res;
    }
}
