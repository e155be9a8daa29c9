/*
 * Window listener for the patient list: it puts keyboard focus in the last-name field when the
 * window opens and disposes the window once it is closed.
 */
package com.miroria.app.interfaces.protos;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowStateHandler extends WindowAdapter {
	final PatientList patientList;
	WindowStateHandler(PatientList patientList)
	{
		this.patientList = patientList;
	}
	public void windowOpened(WindowEvent e) {
		patientList.lastNameField.grabFocus();
	}
	public void windowClosed(WindowEvent e)
	{
		patientList.dispose();
	}
}
