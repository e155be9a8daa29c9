/*
 * Computes two values by evaluating expressions through the record tree's calculator. It stores
 * them, together with versionThreshold, in one update bracket. getState compares the stored
 * version with versionThreshold, and in mode 0 it also compares the stored results with freshly
 * evaluated ones to decide between CALC, RECALC and OLDVERSION. cleanup drops the tree, so no
 * other method may be called after it. Keys and expressions are decoded at class load through
 * unhash.
 */
package com.miroria.app.datascreen.risk;

import com.miroria.api.calculator.Variable;
import com.miroria.api.data.RecordTree;
import com.miroria.app.datascreen.RiskCalculator;
import com.miroria.app.datascreen.RiskHandler;

public class Risk2Handler implements RiskCalculator {
	RecordTree tree;

	public Risk2Handler(RecordTree tree) {
		this.tree = tree;
	}

	@Override
	public void calculate() {
		// All puts and the store sit between startUpdate and endUpdate, so the tree receives both
		// results and the version as one update.
		tree.startUpdate();
		final Variable change = evaluateFirstVariable(tree);
		tree.put(FIRST_RESULT_KEY, change, null);

		final Variable second = evaluateSecondVariable(tree);
		tree.put(SECOND_RESULT_KEY, second, null);

		// Reference record version
		tree.store(PARAM_VERSION, versionThreshold, null);
		tree.endUpdate();
	}

	@Override
	public RiskHandler.RiskState getState() {
		Variable vtv = tree.get(PARAM_VERSION, null);
		if (RiskMassHandler.mode != 0) {
			// The version is rounded to one decimal before comparing: 1.149 becomes 1.1 and
			// matches, while 1.16 becomes 1.2 and gives RECALC.
			final double v = Math.round(vtv.toDouble() * 10) / 10d;
			if (v != versionThreshold)
				return RiskHandler.RiskState.RECALC;
			return RiskHandler.RiskState.CALC;
		}
		// Results stored without a version count as version 1.0
		if (vtv == null && tree.get(FIRST_RESULT_KEY, null) != null) {
			vtv = new Variable(null);
			vtv.Assign(1.0);
		}
		if (vtv != null) {
			final double v = Math.round(vtv.toDouble() * 10) / 10d;
			if (v < versionThreshold)
				return RiskHandler.RiskState.OLDVERSION;
		}
		if (!isRecalcNeeded())
			return RiskHandler.RiskState.CALC;
		else
			return RiskHandler.RiskState.RECALC;
	}

	@Override
	public void cleanup() {
		tree = null;
	}

	@Override
	public int getNotificationSequence() {
		return 410;
	}

	@Override
	public String getRecalculateKey() {
		return RECALCULATE_KEY;
	}

	private boolean isRecalcNeeded() {
		// Without this entry no recalculation is suggested
		if (tree.get(COMPARE_ENABLED_KEY, null) == null)
			return false;

		final Variable currentFirst = evaluateFirstVariable(tree);
		final Variable storedFirst = tree.get(FIRST_RESULT_KEY, null);
		// The cases are not symmetric: a current first value with no stored one gives false, but
		// the same case for the second value gives true.
		if (currentFirst == null && storedFirst != null)
			return true;
		if (currentFirst != null && storedFirst == null)
			return false;
		if (currentFirst == null && storedFirst == null)
			return false;
		// Values are compared after rounding to whole numbers, so 2.4 against 2.0 counts as equal,
		// while 2.6 against 2.4 (3 against 2) does not.
		if (Math.round(currentFirst.toDouble()) != Math.round(storedFirst.toDouble()))
			return true;

		final Variable currentSecond = evaluateSecondVariable(tree);
		final Variable storedSecond = tree.get(SECOND_RESULT_KEY, null);
		if (currentSecond == null && storedSecond != null)
			return true;
		else if (currentSecond != null && storedSecond == null)
			return true;
		else if (currentSecond == null && storedSecond == null)
			return false;
		final int comparison = Long.compare(Math.round(currentSecond.toDouble()), Math.round(storedSecond.toDouble()));
		return comparison != 0;
	}

	private Variable evaluateFirstVariable(RecordTree tree) {
		final Variable r = tree.getCalculator().eval(FIRST_EXPRESSION);
		// In mode 0 a true result is replaced by its toInt value before it is stored or compared.
		if (RiskMassHandler.mode == 0 && r != null && r.isTrue())
			r.Assign(r.toInt());
		return r;
	}

	private Variable evaluateSecondVariable(RecordTree tree) {
		final Variable r = tree.getCalculator().eval(SECOND_EXPRESSION);
		if (RiskMassHandler.mode == 0 && r != null && r.isTrue())
			r.Assign(r.toInt());
		return r;
	}

	/**
	 * calculate stores this value and getState compares against it, so raising it marks results
	 * stored under the old value as OLDVERSION in mode 0 and as RECALC elsewhere.
	 */
	public static double versionThreshold = 1.1;

	private static final String[] lookup;

	static {
		final String[] encoded = { "", "", "", "", "", "", "" };
		final String[] unhashed = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++)
			unhashed[i] = unhash(encoded[i]);
		lookup = unhashed;
	}

	// XOR with a five-character repeating key
	private static String unhash(final String s) {
		// Same scheme as in LR2 but with keys 63, 9, 42, 104 and 29, cycling by index mod 5.
		final char[] chars = s.toCharArray();
		int j = 0;
		while (j < chars.length) {
			final int key;
			switch (j % 5) {
				case 0:
					key = 63;
					break;
				case 1:
					key = 9;
					break;
				case 2:
					key = 42;
					break;
				case 3:
					key = 104;
					break;
				default:
					key = 29;
					break;
			}
			chars[j] = (char) (chars[j] ^ key);
			j++;
		}
		return new String(chars).intern();
	}

	private static final String FIRST_EXPRESSION = lookup[3];
	private static final String FIRST_RESULT_KEY = lookup[0];
	private static final String PARAM_VERSION = lookup[4];
	private static final String COMPARE_ENABLED_KEY = lookup[1];
	private static final String SECOND_EXPRESSION = lookup[6];
	private static final String SECOND_RESULT_KEY = lookup[2];
	private static final String RECALCULATE_KEY = lookup[5];
}
