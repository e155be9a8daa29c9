/*
 * Combines four categorical factors, each coded 0, 1 or 2, into one multiplicative adjustment.
 * loadFactors, called by the map constructor or directly, reads the four codes from a NodeDataMap
 * and resets out-of-range ones. getMultiplier then multiplies one coefficient per factor, choosing
 * by whether the code is 2 or 1. It reflects the latest loadFactors call, and a
 * default-constructed instance gives 1.0.
 */
package org.telralin;

class RiskMultiplier {
	private int smoking = 0;
	private int hypertension = 0;
	private int diabetes = 0;
	private int leftVentricularHypertrophy = 0;

	/**
	 * Each factor has a pair of coefficients: the first of each pair applies to code 2, the second
	 * to code 1.
	 */
	private final double coef_smking0 = 1.49;
	private final double coef_smkingI = 0.97;
	private final double coef_hypertS = 6.41;
	private final double coef_hypertN = 0.92;
	private final double coef_diabetS = 3.25;
	private final double coef_diabetN = 0.88;
	private final double coef_vntrclS = 4.78;
	private final double coef_vntrclN = 0.91;
    private static final String[] strings;

	RiskMultiplier() {
	}

	RiskMultiplier(NodeDataMap modifierMap) {
		loadFactors(modifierMap);
	}

	/**
	 * Overwrites all four fields on each call, so an instance can be reloaded from another map.
	 */
	void loadFactors(NodeDataMap modifierMap) {
		smoking = modifierMap.getInt(strings[3]);
		hypertension = modifierMap.getInt(strings[0]);
		diabetes = modifierMap.getInt(strings[1]);
		leftVentricularHypertrophy = modifierMap.getInt(strings[2]);
		// values outside 0..2 are treated as 0
		if (smoking < 0 || smoking > 2) {
			smoking = 0;
		}
		if (hypertension < 0 || hypertension > 2) {
			hypertension = 0;
		}
		if (diabetes < 0 || diabetes > 2) {
			diabetes = 0;
		}
		if (leftVentricularHypertrophy < 0 || leftVentricularHypertrophy > 2) {
			leftVentricularHypertrophy = 0;
		}
	}

	/**
	 * Any factor at 0 short-circuits to the neutral 1.0, so the coefficients apply only when all
	 * four codes are 1 or 2.
	 */
	double getMultiplier() {
		if (smoking == 0) {
			return 1.0;
		}
		if (hypertension == 0) {
			return 1.0;
		}
		if (diabetes == 0) {
			return 1.0;
		}
		if (leftVentricularHypertrophy == 0) {
			return 1.0;
		} else {
			// Example: all four at 1 give 0.97·0.92·0.88·0.91 ≈ 0.715. All four at 2 give
			// 1.49·6.41·3.25·4.78 ≈ 148.4, which the cap below cuts to 30.
			double multiplier = 1.0;
			multiplier = (smoking == 2) ? multiplier * coef_smking0 : multiplier * coef_smkingI;
			multiplier = (hypertension == 2) ? multiplier * coef_hypertS : multiplier * coef_hypertN;
			multiplier = (diabetes == 2) ? multiplier * coef_diabetS : multiplier * coef_diabetN;
			multiplier = (leftVentricularHypertrophy == 2) ? multiplier * coef_vntrclS : multiplier * coef_vntrclN;
			return Math.min(multiplier, 30.0);
		}
	}

    // decodes the class's string table
    static {
        final String[] data = new String[4];
        int slot = 0;
        String encoded = "";
        int stage = -1;
        // Passes run with stage -1, 0, 1 and 2, filling slots 0 to 3 in order before the loop
        // ends.
        decode: while (true) {
            final char[] chars = encoded.toCharArray();
            int pos = 0;
            while (pos < chars.length) {
                final int key;
                switch (pos % 5) {
                    case 0:
                        key = 113;
                        break;
                    case 1:
                        key = 96;
                        break;
                    case 2:
                        key = 17;
                        break;
                    case 3:
                        key = 54;
                        break;
                    default:
                        key = 77;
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
