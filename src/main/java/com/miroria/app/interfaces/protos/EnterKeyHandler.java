/*
 * Key listener that clicks the search button when Enter is pressed, outside test mode only while
 * that button is enabled.
 */
package com.miroria.app.interfaces.protos;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class EnterKeyHandler extends KeyAdapter {
	final PatientList patientList;
	EnterKeyHandler(PatientList patientList)
	{
		this.patientList = patientList;
	}
	public void keyPressed(KeyEvent e) {
		int keyPressed = e.getKeyCode();
		// In test mode any key with a nonzero code runs the search; KeyEvent.VK_UNDEFINED is zero.
		boolean runSearch = keyPressed != 0;
		if (!PatientList.testMode) {
			if (keyPressed != KeyEvent.VK_ENTER)
				return;
			runSearch = patientList.searchButton.isEnabled();
		}
		if (runSearch == false) return;
		patientList.searchButton.doClick();
	}
}
