/*
 * Named action that triggers the patient list's search button by a program click.
 */
package com.miroria.app.interfaces.protos;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class EnterButtonAction extends AbstractAction {
	final PatientList patientList;
	EnterButtonAction(PatientList patientList, String name) {
		super(name);
		this.patientList = patientList;
	}
	public void actionPerformed(ActionEvent e) {
		// Outside test mode the click is skipped while the search button is disabled.
		if (!PatientList.testMode && !patientList.searchButton.isEnabled())
			return;
		patientList.searchButton.doClick();
	}
}
