/*
 * Holds one double sample for a measurement, with a count that starts at one; toString prints the
 * sample at float precision.
 */
package com.miroria.api.mdata.util;

class SampleValue {

	SampleValue(AbstractMeasurement measurement, double value) {
		super();
		this.measurement=measurement;
		this.value=value;
		this.count=1;
	}

	@Override
	public String toString() {
		return Float.toString((float)value);
	}

	final AbstractMeasurement measurement;
	double value;
	int count;
}
