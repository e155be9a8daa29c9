/*
 * Wraps the second button as a labelled Swing action that clicks it only while the button is
 * enabled, so the action never fires a disabled button.
 */
package com.miroria.app.plist;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SecondButtonAction extends AbstractAction {
	final PatientList patientList;
	
	SecondButtonAction(PatientList l, String text) {
		super(text);
		patientList = l;
	}

	public void actionPerformed(ActionEvent e) {
		if (patientList.secondButton.isEnabled())
			patientList.secondButton.doClick();
	}
}
