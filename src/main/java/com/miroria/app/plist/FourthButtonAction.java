/*
 * Wraps the fourth button as a labelled Swing action; firing it clicks that button, so the
 * button's listeners run as for a real click.
 */
package com.miroria.app.plist;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class FourthButtonAction extends AbstractAction {
	final PatientList patientList;
	
	FourthButtonAction(PatientList l, String text) {
		super(text);
		patientList = l;
	}

	public void actionPerformed(ActionEvent e) {
		patientList.fourthButton.doClick();
	}
}
