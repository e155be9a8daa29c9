/*
 * Fills the tr21, tr18 and tr13 entries of the inherited risk map with background risks. Each
 * setData overload resets the map, stores the three adjust flags and the crown-rump length, and
 * records message keys in flags when flags is not null. It then turns a years value or a shifted
 * screening value into a clamped base risk, which each compute method scales by a factor that
 * depends on the length. getBackgroundRisk runs the date overload and reads one entry back,
 * optionally dividing that factor out. adjustU is called separately and sets unaffected from the
 * sum of the other entries.
 */
package org.talrilia;

import com.miroria.api.utils.DateDiff;

import java.util.Calendar;
import java.util.Date;

public class Background extends RiskMap {
	
	/**
	 * Result of toAbsoluteRisk for the latest setData call; each compute method multiplies it by a
	 * factor taken from crownRumpLength.
	 */
	private double baseRisk;
	private float crownRumpLength;
	
	/**
	 * Set on every setData call; each flag selects the additive form in its compute method.
	 */
	private boolean adjustTerm21;
	private boolean adjustTerm18;
	private boolean adjustTerm13;

	/**
	 * May be null, since the public constructor passes null; setData then records no message keys.
	 */
	private ResourceMessageBuilder flags;
	
	Background(ResourceMessageBuilder flags) {
		this.flags = flags;
	}
	
	public Background() {
		this(null);
	}
	
	public void setData(Date conceptionDate, Date estimatedDeliveryDate, 
			float crownRumpLength, boolean adjustTerm21, 
			boolean adjustTerm18, boolean adjustTerm13) {

		// Reset runs before the length check, so even a call that returns early has reset the map.
		reset(0.0);
		
		this.adjustTerm21 = adjustTerm21;
		this.adjustTerm18 = adjustTerm18;
		this.adjustTerm13 = adjustTerm13;
	
		// A non-positive length returns before any risk is put, and crownRumpLength and baseRisk
		// then keep their earlier values.
		if (crownRumpLength <= 0)
			return;
		else
			this.crownRumpLength = crownRumpLength;
		
		if (this.flags != null) {
			this.flags.add(ResourceMessageBuilder.resourceKey1);
			
			// Key 3 is added once if any of the three adjust flags is set.
			if (adjustTerm21 | adjustTerm18 | adjustTerm13)
				this.flags.add(ResourceMessageBuilder.resourceKey3);
		}
		
		// The date overload reads as days and adds 280 minus the length; for example, 12000 days
		// and length 60 give 12220 / 365.25 ≈ 33.46.
		double gestationalAge = ageInYears(conceptionDate, estimatedDeliveryDate, crownRumpLength);
		
		this.baseRisk = toAbsoluteRisk(gestationalAge);

		// Each of the three puts reads baseRisk and crownRumpLength, so they must come after those
		// fields are assigned.
		put(Condition.tr21, computeTerm21Risk());

		put(Condition.tr18, computeTerm18Risk());
		
		put(Condition.tr13, computeTerm13Risk());
	}
	
	public void setData(float standardizedLogScreeningRisk, float crownRumpLength,
			boolean adjustTerm21, boolean adjustTerm18, boolean adjustTerm13) {

		reset(0.0);

		this.adjustTerm21 = adjustTerm21;
		this.adjustTerm18 = adjustTerm18;
		this.adjustTerm13 = adjustTerm13;
		
		this.crownRumpLength = crownRumpLength;
		
		if (this.flags != null) {
			this.flags.add(ResourceMessageBuilder.resourceKey2);
			
			if (adjustTerm21 | adjustTerm18 | adjustTerm13)
				this.flags.add(ResourceMessageBuilder.resourceKey3);
		}
		
		// The standardized value plus 0.7282683 goes through toAbsoluteRisk, so it is clamped to
		// 15..50 just like the date-derived value.
		this.baseRisk = toAbsoluteRisk(standardizedLogScreeningRisk + 0.7282683f);
		
		put(Condition.tr21, computeTerm21Risk());

		put(Condition.tr18, computeTerm18Risk());
		
		put(Condition.tr13, computeTerm13Risk());
	}
	
	public double getTerm21() {
		// For a length of 70, x = log10(10) = 1, which gives 10^(−1.023 + 0.2718 + 0.9425) =
		// 10^0.1913 ≈ 1.554.
		double x = Math.log10(crownRumpLength / 7.0);
		return Math
				.pow(10, -1.023 * x + (0.2718 * Math.pow(x, 2)) + 0.9425);
	}

	public double getTerm18() {
		// The numerator is the same factor that computeTerm18Risk multiplies baseRisk by; for a
		// length of 70 it is about 0.7661, giving about 9.04.
		return (-0.142396674 + 63.5954883 / crownRumpLength)
				/ 0.08473006992857143;
	}

	public double getTerm13() {
		// For a length of 70 the numerator is about 0.2406, so the result is about 6.68.
		return (-0.032203267 + 19.09501251 / crownRumpLength)
				/  0.03599320625;		
	}
	
	/**
	 * Keeps the summed risk of all conditions other than unaffected at 0.95 at most;
	 * the excess is taken from pe and fgr, split equally when both are positive,
	 * otherwise from whichever of the two is positive.
	 */
	public void adjustU() {
		// Sums every key present in the map and skips only unaffected.
		double u = 0;
		for (Condition c : keySet())
			if (!c.equals(Condition.unaffected))
				u += get(c);
		
		if (u >= 0.95) {
			double excess = u - 0.95;
			
			double pe = get(Condition.pe);
			double fgr = get(Condition.fgr);
			
			// For example, a sum of 0.97 with pe 0.03 and fgr 0.02 gives an excess of 0.02, so pe
			// becomes 0.02, fgr becomes 0.01, and unaffected becomes 0.05.
			if (pe > 0 && fgr > 0) {
				put(Condition.pe, pe - excess / 2);
				put(Condition.fgr, fgr - excess / 2);
			}
			else if (pe > 0)
				put(Condition.pe, pe - excess);
			else if (fgr > 0)
				put(Condition.fgr, fgr - excess);
			
			// u is set to 0.95 even when neither pe nor fgr is positive, so unaffected becomes
			// 0.05 in that case while no entry was reduced.
			u = 0.95;
		}
		
		put(Condition.unaffected, 1 - u);
	}
	
	private double computeTerm21Risk() {
		// With the flag set, 0.0042 is added before scaling; a base risk of 0.0023 and a length of
		// 70 give about 0.0065 × 1.554 ≈ 0.0101, against about 0.0036 without the flag.
		return adjustTerm21
			? ((baseRisk + 0.0042) * getTerm21())
			: baseRisk * getTerm21();
	}


	private double computeTerm18Risk() {
		// The adjusted form adds 0.006 times the same length factor divided by 0.6146924724285714;
		// getTerm18 is not used here.
		return adjustTerm18
			? (baseRisk * (-0.142396674 + 63.5954883 / crownRumpLength) + 0.006
			* (-0.142396674 + 63.5954883 / crownRumpLength)
					/ 0.6146924724285714)
			: baseRisk * (-0.142396674 + 63.5954883 / crownRumpLength);
	}
	
	private double computeTerm13Risk() {
		// Same shape as the tr18 case, with its own factor and 0.1951183105 as the divisor of the
		// added term.
		return adjustTerm13 
			? (baseRisk * (-0.032203267 + 19.09501251 / crownRumpLength) + 0.006
				* (-0.032203267 + 19.09501251 / crownRumpLength) / 0.1951183105)
			: (baseRisk * (-0.032203267 + 19.09501251 / crownRumpLength));
	}

	private double ageInYears(Date conceptionDate, Date estimatedDeliveryDate, float crownRumpLength) {
		double duedate = DateDiff.getDiff(Calendar.DATE, conceptionDate, estimatedDeliveryDate);
		return (duedate + (280f - crownRumpLength)) / 365.25;
	}

	private double toAbsoluteRisk(double gestationalAge) {
		// Clamps to 15..50 first; 35 gives exp(−16.2395 + 0.286 × 34.5) ≈ 0.00171, plus 0.000627,
		// which is about 0.00233.
		if (gestationalAge < 15)
			gestationalAge = 15;
		else if (gestationalAge > 50)
			gestationalAge = 50;
		
		return 0.000627 + Math.exp(-16.2395 + 0.286 * (gestationalAge -0.5)); 
	}

	public double getBackgroundRisk(String condition,
			Date conceptionDate, Date estimatedDeliveryDate,
			float crownRumpLength, boolean raw, boolean adjustTerm21, boolean adjustTerm18, boolean adjustTerm13) {
		
		setData(conceptionDate, estimatedDeliveryDate, crownRumpLength,
				adjustTerm21, adjustTerm18, adjustTerm13);
		
		if (!raw) {
			// names[1] selects tr21, names[0] tr18 and names[2] tr13, and any other string reads
			// the unaffected entry; a null condition throws from equals.
			if (condition.equals(names[1]))
				return get(Condition.tr21);
			else if (condition.equals(names[0]))
				return get(Condition.tr18);
			else if (condition.equals(names[2]))
				return get(Condition.tr13);
			else
				return get(Condition.unaffected);
		}
		else {
			// Raw mode divides the stored value by the factor from the matching getTerm method;
			// the unaffected branch is the same in both modes.
			if (condition.equals(names[1]))
				return get(Condition.tr21) / getTerm21();
			else if (condition.equals(names[0]))
				return get(Condition.tr18) / getTerm18();
			else if (condition.equals(names[2]))
				return get(Condition.tr13) / getTerm13();
			else
				return get(Condition.unaffected);
		}
	}

	/**
	 * Built once at class load through decode below.
	 */
	private static final String[] names = { decode(""), decode(""), decode("") };

	// stored strings are masked with a repeating five-value XOR key
	private static String decode(String s) {
		char[] cs = s.toCharArray();
		for (int i = 0; i < cs.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 112;
				break;
			case 1:
				key = 49;
				break;
			case 2:
				key = 41;
				break;
			case 3:
				key = 54;
				break;
			default:
				key = 44;
				break;
			}
			// XOR with the same key is its own inverse, so one routine both masks and unmasks.
			cs[i] = (char) (cs[i] ^ key);
		}
		return new String(cs).intern();
	}

}
