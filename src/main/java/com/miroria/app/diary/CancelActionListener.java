/*
 * Closes the free-slot dialog as cancelled by clearing its confirmed flag before disposing it, so
 * the flag reads false once the dialog is gone.
 */
package com.miroria.app.diary;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelActionListener implements ActionListener {
	final FreeSlotDialog dialog;

	CancelActionListener(FreeSlotDialog dialog2) {
		this.dialog = dialog2;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		this.dialog.confirmed = false;
		this.dialog.dispose();
	}
}
