/*
 * One analyte value: its raw value, concentration and label.
 */
package com.miroria.app.audit2b;

class Measurement {

	double rawValue;
	double concentration;
    String label = "";

}
