package com.miroria.app.audit2b;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

// Simulates a click on the frame's button

class ClickPaneButtonAction extends AbstractAction {

	ClickPaneButtonAction(AuditFrame fr) {
		frame = fr;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		frame.button.doClick();
	}

	private final AuditFrame frame;
}
