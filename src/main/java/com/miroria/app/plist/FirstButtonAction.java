/*
 * Wraps the first button as a labelled Swing action that clicks it only while the button is
 * enabled, so the action never fires a disabled button.
 */
package com.miroria.app.plist;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class FirstButtonAction extends AbstractAction {
	final PatientList patientList;
	
	FirstButtonAction(PatientList l, String text) {
		super(text);
		patientList = l;
	}

	public void actionPerformed(ActionEvent e) {
		if (patientList.firstButton.isEnabled())
			patientList.firstButton.doClick();
	}
}
