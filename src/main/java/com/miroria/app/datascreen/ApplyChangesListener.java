package com.miroria.app.datascreen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** The OK button of the due date dialog: stores the estimated gestation. */
class ApplyChangesListener implements ActionListener {

	final DueDateDialog dialog;

	ApplyChangesListener(DueDateDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		dialog.updateResult();
		dialog.apply();
	}
}
