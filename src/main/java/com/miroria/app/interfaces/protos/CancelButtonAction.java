/*
 * Named action that forwards to the patient list's clear button, so a key binding and a real click
 * run the same listeners.
 */
package com.miroria.app.interfaces.protos;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CancelButtonAction extends AbstractAction {
	final PatientList patientList;
	CancelButtonAction(PatientList patientList, String name) {
		super(name);
		this.patientList = patientList;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		// doClick fires the clear button's listeners as a user click would.
		patientList.clearButton.doClick();
	}
}
