/*
 * Action listener that closes its appointment dialog by disposing it on every event.
 */
package com.miroria.app.diary;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DisposeListener implements ActionListener {
	final AppointmentDialog dialog;

	DisposeListener(AppointmentDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * Disposes the dialog window.
	 */
	public void actionPerformed(ActionEvent e) {
		dialog.dispose();
	}
}
