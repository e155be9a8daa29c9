/*
 * Builds a readable decimal axis. Starting from the base class's tenth-of-span step, it rounds the
 * step to 1, 2 or 5 times a power of ten and widens the range to whole steps with one step of
 * margin, never below zero. It then sets the number format's minimum fraction digits to suit both
 * the step and the start.
 */
package com.miroria.api.chart;

import java.text.NumberFormat;

/**
 * Regular numeric scaling
 * 
 * Useful for most things.
 * 
 */
class NumericScale extends AxisScale {
	final double[] niceSteps = new double[] { 1, 2, 5 };

	protected NumberFormat numberFormat;
	protected int decimals;

	public NumericScale(EmptyGraph graph, double min, double max, double start) {
		super(graph, min, max, start);
		alignRange();
		decimals = decimalPlaces(step, start);
		numberFormat = NumberFormat.getInstance();
		numberFormat.setMinimumIntegerDigits(1);
		numberFormat.setMinimumFractionDigits(decimals);
		if (decimals == 0)
			numberFormat.setParseIntegerOnly(true);
	}

	private void alignRange() {
		if (Math.abs(max - min) < 0.00001) {
			// With a near-zero span the axis becomes 0 to ten units of the value's own power of
			// ten, e.g. 250..250 gives magnitude 0.01, mag 100, a range of 0..1000 and a step of
			// 100.
			double mag = 1 / magnitudeOf(max);
			if (max < 0) {
				mag *= -1;
			}
			min = 0;
			max = 10 * mag;
			step = 1 * mag;
		} else {
			// For example, 0..37 gives step 3.7 with magnitude 1. The nearest nice step is 5, the
			// range snaps to 0..40, and padding gives 0..45.
			double mag = magnitudeOf(step);
			step = nearestStep(step * mag, niceSteps) / mag;

			min = Math.floor(min / step) * step;
			max = Math.ceil(max / step) * step;

			min = Math.max(0, min - step);
			max = max + step;
		}

		start = min;

		assert (step > 0.00001);
	}

	/**
	 * Returns the power of ten that scales |num| into [1, 10), e.g. 250 gives 0.01. A near-zero
	 * input returns 100000.
	 */
	private double magnitudeOf(double num) {
		if (Math.abs(num) < 0.00001)
			return 1 / 0.00001;
		num = Math.abs(num);
		double m = 1;
		while (num * m < 1) {
			m *= 10;

		}
		while (num * m >= 10) {
			m /= 10;

		}
		return m;
	}

	private double nearestStep(double num, double[] steps) {
		int nearest = -1;
		double closest = Double.MAX_VALUE;
		for (int i = 0; i < steps.length; i++) {
			double diff = Math.abs(steps[i] - num);
			if (diff < closest) {
				closest = diff;
				nearest = i;
			}

		}
		return steps[Math.max(0, nearest)];
	}

	/**
	 * Counts decimal digits, up to 5, until both step and start are whole within a relative
	 * tolerance of 1e-5, e.g. step 0.25 with start 0 gives 2.
	 */
	private int decimalPlaces(double step, double span) {
		int d;
		double stepRange = Math.abs(step);
		double spanRange = Math.abs(span);
		for (d = 0; d < 5; d++) {
			if ((stepRange - Math.floor(stepRange)) <= (stepRange / 100000.0)
					&& (spanRange - Math.floor(spanRange)) <= (spanRange / 100000.0)) {
				break;
			}
			stepRange *= 10;
			spanRange *= 10;
		}
		return d;
	}

	@Override
	public String formatLabel(double v) {
		return numberFormat.format(v);
	}
}
