/*
 * Lets a key binding close a FreeSlotDialog by clicking its cancel button. doClick fires the
 * button's own action listeners, so the key and the button run the same code.
 */
package com.miroria.app.diary;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action that clicks the cancel button of its dialog.
 */
@SuppressWarnings("serial")
class CancelButtonAction extends AbstractAction {
	private static final long serialVersionUID = 1L;
	final FreeSlotDialog dialog;

	CancelButtonAction(FreeSlotDialog dialog, String name) {
		super(name);
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		dialog.cancelButton.doClick();
	}
}
