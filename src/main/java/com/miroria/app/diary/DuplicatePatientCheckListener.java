/*
 * Guards an OK listener: it passes the event on only when the registry does not flag the dialog's
 * hospital number as a duplicated patient. Otherwise it shows an information message titled like
 * the dialog.
 */
package com.miroria.app.diary;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

class DuplicatePatientCheckListener implements ActionListener {
	final AppointmentDialog dialog;
	final ActionListener okListener;

	DuplicatePatientCheckListener(AppointmentDialog dialog, ActionListener okListener) {
		this.dialog = dialog;
		this.okListener = okListener;
	}
	
	public void actionPerformed(ActionEvent e) {
		if(!dialog.registry.isDuplicatedPatient(dialog.getHosNo().getText()))
			okListener.actionPerformed(e);
		else
			JOptionPane.showMessageDialog(dialog, 
			 DiaryFrame.getResource().getString(strings),
			 dialog.getTitle(),
			 JOptionPane.INFORMATION_MESSAGE);
	}
	
	private static final String strings = 
		"";
}
