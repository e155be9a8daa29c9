/*
 * Adapts AWT action events to a BKMeasurement: every event, whatever its source or command, simply
 * calls the measurement's handleAction.
 */
package com.miroria.api.mdata.bk;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/* Forwards action events to a BKMeasurement */
class BKActionListener implements ActionListener{
	final BKMeasurement measurement; 
	BKActionListener(BKMeasurement measurement) {
		this.measurement = measurement;
	}
	@Override
	public void actionPerformed(ActionEvent ae) {
		measurement.handleAction();
	}
}
