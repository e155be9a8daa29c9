/*
 * Handles clicks on the patient list's buttons: outside test mode, the search button accepts the
 * current selection and the clear button hides the window.
 */
package com.miroria.app.interfaces.protos;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ButtonActionListener implements ActionListener
{
	final PatientList patientList;

	ButtonActionListener(PatientList patientList) {
		this.patientList = patientList;
	}

	public void actionPerformed(final ActionEvent e) {
		final Object source = e.getSource();
		// In test mode the target stays the search button, so a click on it hides the list.
		Object target = patientList.searchButton;
		if (!PatientList.testMode) {

			if (source == patientList.searchButton)
				patientList.acceptSelection();
			// From here only the clear button hides the list, so after a search click the list
			// stays open.
			target = patientList.clearButton;
		}
		if (source == target) {
			patientList.setVisible(false);
		}
	}

}
