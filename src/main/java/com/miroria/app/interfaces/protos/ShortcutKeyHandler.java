/*
 * Keyboard shortcuts for the patient list. Outside test mode, Escape clicks the clear button, and
 * both F10 and Enter click search. In test mode only Escape acts, and it clicks search.
 */
package com.miroria.app.interfaces.protos;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class ShortcutKeyHandler extends KeyAdapter {
	final PatientList patientList;
	ShortcutKeyHandler(PatientList patientList)
	{
		this.patientList = patientList;
	}
	public void keyPressed(KeyEvent e) {
		final boolean testing = PatientList.testMode;
		int keyPressed = e.getKeyCode();
		int expectedKey = KeyEvent.VK_ESCAPE;
		if (!testing) {
			if (keyPressed == KeyEvent.VK_ESCAPE) {
				patientList.clearButton.doClick();
			}
			keyPressed = e.getKeyCode();
			expectedKey = KeyEvent.VK_F10;
		}
		if (!testing) {
			if (keyPressed == KeyEvent.VK_F10) {
				patientList.searchButton.doClick();
				return;
			}
			keyPressed = e.getKeyCode();
			expectedKey = KeyEvent.VK_ENTER;
		}
		// Outside test mode expectedKey has become Enter at this point, so this is the Enter
		// shortcut.
		if (keyPressed == expectedKey) {
			patientList.searchButton.doClick();
		}
	}
}
