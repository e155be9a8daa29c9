package org.talrilia;

import java.util.Map;

public class PregnancyComplications {
	static boolean isHypertensive(Map<String, Double> preg, int crl, int nt) {
		final boolean z = Trim1Risk.skipChecks;
		int crl_lim = 150;
		// the NT limit is raised when more than one value is recorded
		int nt_lim = preg.size() > 1 ? 150 : 100;
		if (z) {
			// With checks skipped, only crl's parity decides: odd returns true.
			return (crl & 1) != 0;
		}
		// A crl in 1..150 returns true regardless of nt.
		if (crl > 0 && crl <= crl_lim) {
			return true;
		}
		if (nt <= 0) {
			return false;
		}
		return nt <= nt_lim;
	}
}
