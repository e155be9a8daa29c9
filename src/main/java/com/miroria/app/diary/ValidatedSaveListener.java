/*
 * Checks the appointment dialog before handing the event to an OK listener, and sets the dialog's
 * registry again afterwards. When the form is complete, a hospital number already in the patient
 * directory stops the save with an information message. When the form is incomplete, a number the
 * registry flags as duplicated stops it the same way. In either case a hospital-number input
 * verifier, if one exists, must accept the field, or the method returns silently.
 */
package com.miroria.app.diary;

import com.miroria.app.plist.HospitalNumber;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.InputVerifier;
import javax.swing.JOptionPane;

class ValidatedSaveListener implements ActionListener {
	final ActionListener okListener;
	final AppointmentDialog dialog;

	ValidatedSaveListener(AppointmentDialog dialog, ActionListener okListener) {
		this.dialog = dialog;
		this.okListener = okListener;
	}

	public void actionPerformed(ActionEvent e) {
		boolean formComplete = dialog.isFormComplete();
		boolean patientPresent = AppointmentDialog.patientDirectory.existsHospitalNumber(dialog.getHosNo().getText());
				
		if(formComplete) {
			if(patientPresent) {
				JOptionPane.showMessageDialog(dialog, 
				 DiaryFrame.getResource().getString(strings),
				 dialog.getTitle(),
				 JOptionPane.INFORMATION_MESSAGE);
				return;
			}
		}
		else if(dialog.registry.isDuplicatedPatient(dialog.getHosNo().getText())) {
			JOptionPane.showMessageDialog(dialog, 
			 DiaryFrame.getResource().getString(strings),
			 dialog.getTitle(),
			 JOptionPane.INFORMATION_MESSAGE);
			return;
		}
				
		InputVerifier hosNoVerifier = HospitalNumber.getInputVerifier();
			
		if(hosNoVerifier != null) {
			if(!hosNoVerifier.verify(dialog.getHosNo()))
				return;
		}
		
		// everything is valid, pass the event on
		okListener.actionPerformed(e);
		dialog.setRegistry(dialog.registry);
	}
	
	private static final String strings = 
		"";
}
