/*
 * Turns two values read from a NodeDataMap into a bounded score. The constructor accepts a year
 * value only in 45..84, wraps it in a CRL, and reads gestationDays clamped to 160..190.
 * gestationalAge then hands both to estimateAge, which compares gestationDays with an expected
 * value on a log scale and clamps the outcome to 0.25..60.
 */
package org.telralin;

class GestationEstimate {
	CRL crl;
	double gestationDays;

    private final static String[] strings;

	public GestationEstimate() {
	}

	/**
	 * An early return leaves gestationDays zero, negative or NaN, so gestationalAge yields the
	 * neutral 1.0. The negated comparison also rejects a NaN year.
	 */
	GestationEstimate(NodeDataMap crlMap) {
		final float year = crlMap.getFloat(strings[1]);

		if (!(year >= 45.0f)) return;
		if (year > 84.0f) return;

		crl = new CRL(year);
		gestationDays = crlMap.getFloat(strings[0]);
		if (!(gestationDays > 0.0)) {
			return;
		}
		if (gestationDays < 160.0) {
			gestationDays = 160.0;
		}
		if (gestationDays > 190.0) {
			gestationDays = 190.0;
		}
	}

	double gestationalAge() {
		// A default-constructed instance has gestationDays 0 and a null crl. This guard also keeps
		// estimateAge from touching crl, which is set before gestationDays is ever read.
		return (gestationDays > 0) ? estimateAge(gestationDays, crl) : 1.0;
	}

	private static double estimateAge(double gestationDays, CRL crl) {
		final double gaOffset = crl.ga_days() - 77.0;
		// At a ga_days() of 77 the offset is 0 and expectedCRL is 10^2.224534, about 167.7.
		final double expectedCRL = Math.pow(10.0, 2.224534 + -0.001925167 * gaOffset + 1.26089e-05 * gaOffset * gaOffset);
		final double observedRatio = gestationDays/expectedCRL;
		final double logRatio = Math.log10(observedRatio);
		final double chiMu = 0.04094252;
		final double chiSD = 0.02647869;
		final double tauSD = 0.0160397;
		// Worked example: gestationDays 167.7 against that expectation gives logRatio 0, so
		// probability is 0.6058·exp(−0.5·(0.04094/0.02648)²) ≈ 0.183, which the floor below raises
		// to 0.25.
		double probability = 0.6057588196394913 * Math.exp(0.5 * (Math.pow(logRatio/tauSD, 2.0) - Math.pow((logRatio - chiMu)/chiSD, 2.0)));

		if (probability < 0.25) {
			return 0.25;
		}
		if (probability > 60.0) {
			probability = 60.0;
		}
		return probability;
	}

    // decodes the class's string table
    static {
        final String[] data = new String[2];
        int slot = 0;
        String encoded = "";
        int stage = -1;
        decode: while (true) {
            final char[] chars = encoded.toCharArray();
            int pos = 0;
            while (pos < chars.length) {
                final int key;
                switch (pos % 5) {
                    case 0:
                        key = 91;
                        break;
                    case 1:
                        key = 121;
                        break;
                    case 2:
                        key = 31;
                        break;
                    case 3:
                        key = 84;
                        break;
                    default:
                        key = 76;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            }
            data[slot] = new String(chars).intern();
            switch (stage) {
                case 0:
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
