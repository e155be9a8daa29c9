/*
 * Routes clicks from the patient list dialog's five buttons to their handlers by comparing the
 * event source with each button field. The third button has no handler method; it closes the
 * dialog directly.
 */
package com.miroria.app.plist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 
 * Connects each of the dialogs buttons to the appropriate action.
 */
class ButtonActionListener implements ActionListener {
	final PatientList patientList;

	ButtonActionListener(PatientList list) {
		patientList = list;
	}

	public void actionPerformed(ActionEvent a) {
		Object o = a.getSource();

		if (o == patientList.firstButton)
			patientList.openSelected();
		if (o == patientList.secondButton)
			patientList.runSecondAction();
		if (o == patientList.fourthButton)
			patientList.runFourthAction();
		if (o == patientList.fifthButton)
			patientList.runFifthAction();
		if (o == patientList.thirdButton) {
			// The result is set to -1 before the dialog is hidden, so code that reads result once
			// the dialog closes sees the third-button outcome.
			patientList.result = -1;
			patientList.setVisible(false);
		}
	}
}
