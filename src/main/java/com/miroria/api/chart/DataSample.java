package com.miroria.api.chart;

/**
 * DataSample represents an entire row of values at one x-axis value.
 * 
 */
class DataSample {

	/** The data for this independent variable. */
	public double[] yValues;

	/** An independent variable value. */
	public double xValue;
}
