/*
 * Puts the focus on the clinic box when the free-slot dialog opens; closing the window only hides
 * the dialog.
 */
package com.miroria.app.diary;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class FreeSlotWindowListener extends WindowAdapter {

	final FreeSlotDialog dialog;

	FreeSlotWindowListener(FreeSlotDialog entry) {
		dialog = entry;
	}

	public void windowOpened(WindowEvent windowevent) {
		dialog.clinicBox.grabFocus();
	}

	public void windowClosing(WindowEvent windowevent) {
		dialog.setVisible(false);
	}
}
