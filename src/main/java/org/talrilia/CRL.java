/*
 * Converts a crown-rump length into a gestational age in days, in weeks, or as a weeks+days
 * string.
 */
package org.talrilia;

public class CRL {

	private float crownRumpLength;
	
	public CRL(float crownRumpLength) {
		this.crownRumpLength = crownRumpLength;
	}
	
	public double ga_days() {
		if (crownRumpLength < 5.0)
			return 0;
		else
			return 23.73 + 8.052 * Math.sqrt(crownRumpLength * 1.037);
	}
	
	public double ga_weeks() {
		return ga_days() / 7;
	}
	
	public String toString() {		
		int res = (int)Math.round(ga_days()); // days
		
		int rw = res / 7;
		
		
		// A length of 45 gives about 78.7 days, which rounds to 79, so the result is "11+2".
		int rd = res % 7;
		
		return "" + rw + "+" + rd;
		
	}
	
	
}
