/*
 * Scales an axis whose values are whole units split into sevenths. The base constructor's step is
 * replaced by alignRange, which snaps the range to multiples of four, picks a step of four, one or
 * one seventh from the snapped span, and pads the ends. Labels show a value as its whole part and
 * its count of sevenths, filled into one of two localized message patterns.
 */
package com.miroria.api.chart;

import java.text.MessageFormat;
import java.text.NumberFormat;

/**
 * Fractional scaling.
 * 
 * All the fractional scale weirdness goes here.
 */
class FractionScale extends AxisScale {
	final double fineStep = 1.0 / 7.0;
	final double unitStep = 1.0;
	final double coarseStep = 4.0;

	protected NumberFormat numberFormat;

	FractionScale(EmptyGraph graph, double min, double max, double start) {
		super(graph, min, max, start);
		alignRange();
	}
	

	private void alignRange() {
		double oldMin = min;
		double oldMax = max;
		boolean boundedBelow = true;

		// A near-zero span is widened before snapping, e.g. 3..3 becomes 0..3 and 10..10 becomes
		// 2..18. No end padding is added afterwards.
		if (Math.abs(max - min) < 0.00001) {
			if (min < 8) {
				max = Math.max(1, min);
				min = Math.min(0, min);
			} else {
				min -= 8;
				max += 8;
			}
			boundedBelow = false;
		}

		min = Math.floor(min / 4.0) * 4.0;
		max = Math.ceil(max / 4.0) * 4.0;

		double range = Math.abs(max - min);

		// Both ends are multiples of four here, so the span is 0, 4 or more. A span of exactly 4
		// gets step 1, e.g. 0..3 snaps to 0..4 with step 1.
		if (range > coarseStep) {
			step = coarseStep;
		} else if (range > unitStep) {
			step = unitStep;
		} else {
			step = fineStep;
		}

		if (boundedBelow) {
			// Pads the low end by one step when snapping barely moved it, dropping to 0 if min is
			// below one step, e.g. original 5 snaps to 4 and then becomes 0 with step 4.
			if (Math.abs(min - oldMin) < step) {
				if (min < step)
					min = 0;
				else
					min -= step;
			}

			// The high end is padded only when the range already spans more than one step and
			// snapping moved max by less than a step.
			if (max - min > step) {
				if (Math.abs(max - oldMax) < step) {
					max += step;
				}
			}
		}

		start = min;

		assert (step > 0.00001);

		numberFormat = NumberFormat.getInstance();
		numberFormat.setMinimumIntegerDigits(1);
		numberFormat.setMinimumFractionDigits(0);
		numberFormat.setParseIntegerOnly(true);
	}

	@Override
	public String formatLabel(double v) {
		int major = (int) Math.floor(v);
		// The fractional part counts sevenths, e.g. 3.5 gives major 3 and minor 3. A minor of 0
		// selects the first pattern, and both numbers are passed as the pattern arguments.
		int minor = (int) Math.floor((v - major) * 7);
		Integer[] vals = new Integer[] { major, minor };
		if (minor == 0) {
			return MessageFormat.format(Chart.getResource().getString(messageKeys[0]), vals);
		} else {
			return MessageFormat.format(Chart.getResource().getString(messageKeys[1]), vals);
		}
	}

	private static final String[] messageKeys = { decode(""), decode("") };

	// XOR-decodes an obfuscated string constant
	private static String decode(String str) {
		char[] chr = str.toCharArray();
		for (int i = 0; i < chr.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 74;
				break;
			case 1:
				key = 61;
				break;
			case 2:
				key = 92;
				break;
			case 3:
				key = 28;
				break;
			default:
				key = 105;
				break;
			}
			chr[i] = (char) (chr[i] ^ key);
		}
		return new String(chr).intern();
	}
}
