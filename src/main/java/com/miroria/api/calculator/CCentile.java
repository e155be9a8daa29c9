/*
 * Implements a calculator Function that parses "age,sex" from its parameters and estimates a value
 * from records held in the destination variable's RecordTree. execute splits and parses the
 * parameters and calls estimate. estimate reads weight and height under keys from the static
 * strings array, plus three optional integer-coded fields. It returns NaN when weight or height is
 * missing or not positive. Otherwise it clamps both, sums polynomial and table terms, scales the
 * sum by a cubic in age and adjusts it by sex.
 */
package com.miroria.api.calculator;

import com.miroria.api.data.RecordTree;
import com.miroria.api.utils.ErrorReport;

public class CCentile implements Function {

	public CCentile() {
	}

	/**
	 * The returned flag becomes true only after a successful parse and assignment. It stays false
	 * when the first comma is missing or at index 0, or when parsing throws; "12.5,2,3" fails
	 * because parseInt gets "2,3".
	 */
	public boolean execute(String value_params, Variable dest) {
		// Runs before parsing, so a failed parse leaves dest assigned with no argument rather than
		// holding any earlier value.
		dest.Assign();

		boolean error = false;
		int idx = value_params.indexOf(',');
		if (idx > 0) {
			try {
				int gender = Integer.parseInt(value_params.substring(idx + 1));
				dest.Assign(estimate(Double.parseDouble(value_params.substring(0, idx)), gender, dest.getData()));
				error = true;
			} catch (NumberFormatException ignored) {
				ErrorReport.process(ignored);
			}
		}

		return error;
	}

	private static final String[] strings = new String[5];

	// the lookup keys are kept XOR-encoded and decoded once on class load
	static {
		String[] encoded = { "", "", "", "", "" };
		for (int n = 0; n < encoded.length; n++) {
			strings[n] = decode(encoded[n]);
		}
	}

	/**
	 * XORs each char with key[i % 5], cycling the five-entry key, then interns the result.
	 */
	private static String decode(String s) {
		int[] key = { 101, 4, 79, 121, 114 };
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ key[i % 5]);
		}
		return new String(chars).intern();
	}

	private double estimate(double age, int sex, RecordTree Data) {
		double result;
		Variable WeightVar, HeightVar, SecondaryVar;

		// Any missing or non-positive weight or height yields NaN, which execute still assigns to
		// dest.
		WeightVar = Data.get(strings[3], null);

		if (null == WeightVar) {
			// if there's no weight, it can't be valid
			return Double.NaN;
		}

		double weight = WeightVar.toDouble();

		if (Double.isNaN(weight) || weight <= 0) {
			return Double.NaN;
		}

		HeightVar = Data.get(strings[0], null);
		if (null == HeightVar) {
			return Double.NaN;
		}

		double height = HeightVar.toDouble();
		if (Double.isNaN(height) || height <= 0) {
			return Double.NaN;
		}

		// Clamping to 40..100 and 140..200 keeps the polynomial terms inside those ranges; a
		// weight of 120 is computed as 100.
		if (weight < 40) {
			weight = 40;
		} else if (weight > 100) {
			weight = 100;
		}

		if (height < 140) {
			height = 140;
		} else if (height > 200) {
			height = 200;
		}

		double rototate = 0.0;
		SecondaryVar = Data.get(strings[1], null);

		if (SecondaryVar != null) {
			// Only codes 2, 3 and 4 shift the result; 0, 1, any other code and a missing record
			// add nothing.
			switch (SecondaryVar.toInt()) {
			case 4:
				rototate = -0.3;
				break;
			case 2:
				rototate = -129.9;
				break;
			case 3:
				rototate = -149.4;
				break;
			case 1:
			case 0:
				rototate = 0.0;
				break;
			}
		}
		SecondaryVar = Data.get(strings[2], null);

		int familysize = 0;
		int race = 0;

		if (null != SecondaryVar) {
			familysize = SecondaryVar.toInt();
		}
		SecondaryVar = Data.get(strings[4], null);

		if (null != SecondaryVar) {
			race = SecondaryVar.toInt();
		}

		// With w = weight - 64, the weight term is w*(9.1733 + w*(-0.151 - 0.001*w)); weight 74
		// gives 75.633. Family size 4 or more adds 162.7; race 2 adds 48.9 and race 3 subtracts
		// 48.9.
		result = 3455.8
				+ 1.0 * ((weight - 64) * (9.1733 + (weight - 64) * (-0.151 + (weight - 64) * 0.001 * -1.0)))
				+ 1.0 * ((height - 163) * 6.7) + 1.0 * (race == 2 ? 48.9 : race == 3 ? -48.9 : 0.0) + 1.0 * rototate + 1.0
				* (familysize == 0 ? 0.0 : familysize == 1 ? 101.9 : familysize == 2 ? 133.7 : familysize == 3 ? 140.2 : familysize >= 4 ? 162.7
						: 0.0);

		// Weight 64 and height 163 with no other records give 3455.8. At age 10 the factor is
		// 79.45, so q1 = round(2745.63) = 2746.
		double q1 = Math.round((result) * (299.1 - 31.85 * age + 1.094 * age * age - 0.01055 * age * age * age) / 100.0);

		// 1 lowers and 2 raises the estimate by 14 percent
		switch (sex) {
		// From q1 = 2746, sex 1 gives 2746 - round(384.44) = 2362. Any code other than 1 or 2
		// returns q1 unchanged.
		case 1:
			return q1 - Math.round(q1 * 0.14);
		case 2:
			return q1 + Math.round(q1 * 0.14);
		default:
			return q1;
		}
	}
}
