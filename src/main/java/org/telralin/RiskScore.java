/*
 * Reads inputs from three NodeDataMaps and a list of named estimates, then converts them into a
 * logistic percentage. readInputs must run first: it fills the fields that calculateRisk reads,
 * normalising sex to one of the Pdf codes and taking systolicBp from the estimates list.
 * calculateRisk returns 0.0 when sex is undefined or age, diabetes or systolicBp is not positive.
 * Otherwise it returns a probability capped at 50.
 */
package org.telralin;

import java.util.ArrayList;

class RiskScore {
	protected double age, totalCholesterol, hdlCholesterol, systolicBp;
	protected int sex, diabetes;
    private final static String[] strings;

	/**
	 * systolicBp is assigned only when a matching estimate exists. With an empty list or no match
	 * it keeps its earlier value, which is 0.0 on a fresh instance and makes calculateRisk return
	 * 0.0.
	 */
	void readInputs(NodeDataMap hcBinary, NodeDataMap numeric, NodeDataMap demographic, ArrayList<Estimate> estimates) {
		sex = demographic.getInt(strings[2]);
		// Any code other than the two recognised ones becomes undefinedCode, which calculateRisk
		// rejects.
		if (sex != Pdf.raisedCode && sex != Pdf.baseCode)
			sex = Pdf.undefinedCode;
		diabetes = hcBinary.getInt(strings[1]);
		age = numeric.getDouble(strings[4]);
		totalCholesterol = demographic.getDouble(strings[5]);
		hdlCholesterol = demographic.getDouble(strings[3]);
		if (estimates.size() <= 0) {
			return;
		}
		// only the first matching estimate is used
		for (final Estimate estimate : estimates) {
			if (estimate.name.equals(strings[0])) {
				systolicBp = estimate.value;
				break;
			}
		}
	}

	double calculateRisk() {
		// Diabetes must be positive to score at all, yet only code 2 adds its term below, so other
		// positive codes count as absent.
		if (sex == Pdf.undefinedCode || age <= 0.0 || diabetes <= 0 || systolicBp <= 0.0) {
			return 0.0;
		}
		// The raisedCode sex gets an extra 0.807 on the intercept; baseCode uses the intercept
		// alone.
		final double base = (sex == Pdf.raisedCode) ? -5.324 + 0.807 : -5.324;
		double term2 = 0.033 * age;
		double term4 = 1.144;
		if (diabetes != 2) {
			term4 = 0.0;
		}
		// This term is subtracted in the exponent, so a higher systolicBp lowers the result.
		final double term5 = 1.238 * Math.log10(systolicBp);
		final double eTerm = Math.exp(base + term2 + term4 - term5);
		// Worked example: baseCode, age 60, diabetes 1 and systolicBp 100 give −5.324 + 1.98 + 0 −
		// 2.476 = −5.82, eTerm ≈ 0.00297 and probability ≈ 0.296.
		double probability = 100.0 * eTerm / (1.0 + eTerm);
		if (probability > 50.0) {
			probability = 50.0;
		}
		return probability;
	}

    // decodes the class's string table
    static {
        final String[] data = new String[6];
        int slot = 0;
        String encoded = "";
        int stage = -1;
        // Passes with stage -1 through 3 fill slots 0 to 5 in order, and stage 4 ends the loop.
        decode: while (true) {
            final char[] chars = encoded.toCharArray();
            int pos = 0;
            while (pos < chars.length) {
                final int key;
                switch (pos % 5) {
                    case 0:
                        key = 100;
                        break;
                    case 1:
                        key = 124;
                        break;
                    case 2:
                        key = 44;
                        break;
                    case 3:
                        key = 113;
                        break;
                    default:
                        key = 53;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            }
            data[slot] = new String(chars).intern();
            switch (stage) {
                case 0:
                    slot = 2;
                    encoded = "";
                    stage = 1;
                    continue decode;
                case 1:
                    slot = 3;
                    encoded = "";
                    stage = 2;
                    continue decode;
                case 2:
                    slot = 4;
                    encoded = "";
                    stage = 3;
                    continue decode;
                case 3:
                    slot = 5;
                    encoded = "";
                    stage = 4;
                    continue decode;
                case 4:
                    break decode;
                default:
                    slot = 1;
                    encoded = "";
                    stage = 0;
                    continue decode;
            }
        }
        strings = data;
    }
}
