/*
 * When an action fires, opens the shared patient list. Once that window is shown and the call
 * returns, a selected patient id above zero is copied into the editor form's patient field.
 */
package com.miroria.app.mainframe;

import com.miroria.app.plist.PatientList;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PatientSelectListener implements ActionListener {
	final EditorFormPanel panel;
	final PatientMergeDialog dialog;

	PatientSelectListener(EditorFormPanel panel, PatientMergeDialog dialog) {
		this.panel = panel;
		this.dialog = dialog;
	}

	public void actionPerformed(ActionEvent ev) {
		PatientList pl = PatientList.getInstance(false);

		pl.setVisible(true);
		// An id of zero or below leaves the field as it was.
		if (pl.getSelectedPatientId() > 0) {
			panel.patientField.setValue(pl.getSelectedPatientId());
		}
	}
}
