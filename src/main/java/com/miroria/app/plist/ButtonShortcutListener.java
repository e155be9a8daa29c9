/*
 * Maps Escape, Enter and function keys to the dialog's buttons through doClick, so each shortcut
 * runs the same action listeners as a mouse click on that button.
 */
package com.miroria.app.plist;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * KeyListener for implementing button shortcuts
 * 
 */
class ButtonShortcutListener extends KeyAdapter {
	final PatientList patientList;

	ButtonShortcutListener(PatientList list) {
		patientList = list;
	}

	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
			patientList.thirdButton.doClick();
		if (e.getKeyCode() == KeyEvent.VK_F2)
			patientList.secondButton.doClick();
		// F10 and Enter both click the first button; the other keys are tested in separate ifs,
		// but only one key code can match per event.
		if (e.getKeyCode() == KeyEvent.VK_F10)
			patientList.firstButton.doClick();
		else if (e.getKeyCode() == KeyEvent.VK_ENTER)
			patientList.firstButton.doClick();
		// F3 does nothing when the fourth button field is null; the other buttons are used without
		// a null check.
		if (e.getKeyCode() == KeyEvent.VK_F3) {
			if (patientList.fourthButton != null)
				patientList.fourthButton.doClick();
		}

		if (e.getKeyCode() == KeyEvent.VK_F5)
			patientList.fifthButton.doClick();
	}
}
