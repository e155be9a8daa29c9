package com.miroria.app.audit;

import java.util.ArrayList;

import org.apache.commons.math.MathException;
import org.apache.commons.math.stat.regression.SimpleRegression;

/**
 * Fits a simple linear regression to the included value pairs.
 *
 */
class RegressionFit {
	final FMFDataAudit owner;

	RegressionFit(FMFDataAudit owner) {
		this.owner = owner;
	}

	double slope;

	double significance;

	/**
	 * Fits the regression and stores its slope and significance
	 *
	 * @param v
	 *            Values of x-axis
	 * @param b
	 *            Values of y-axis
	 * @param include
	 *            Array indicating whether a value pair should be included or
	 *            not. If entry is true pair will be used in regression, if
	 *            false do nothing. Length of this array is the length of the
	 *            data vectors.
	 */
	void fit(ArrayList<Float> v, double[] b, boolean[] include) {
		boolean stopRequested = AuditFrame.loaded;
		SimpleRegression sr = new SimpleRegression();
		for (int i = 0; i < include.length; i++) {
			if (stopRequested) {
				return;
			}
			if (include[i]) {
				sr.addData(v.get(i).floatValue(), b[i]);
			}
			if (stopRequested) {
				break;
			}
		}
		slope = sr.getSlope();
		try {
			significance = sr.getSignificance();
		} catch (MathException e) {
			e.printStackTrace();
		}
	}
}
