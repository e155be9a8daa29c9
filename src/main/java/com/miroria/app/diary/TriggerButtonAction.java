/*
 * Named action that simulates a click on the stored button, so that button's own listeners run as
 * if the user had pressed it. The action's name comes from the constructor.
 */
package com.miroria.app.diary;

import com.miroria.api.controls.AButton;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Calls the cancel button of an appointment
 * dialog.
 */
class TriggerButtonAction extends AbstractAction {
	private static final long serialVersionUID = 1L;
	final AppointmentDialog dialog;
	final AButton cancelButton;

	TriggerButtonAction(AppointmentDialog dialog, String name, AButton cancelButton) {
		super(name);
		this.dialog = dialog;
		this.cancelButton = cancelButton;
	}

	public void actionPerformed(ActionEvent e) {
		cancelButton.doClick();
	}
}
