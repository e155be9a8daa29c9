package com.miroria.app.datascreen;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Enter in the record tree takes the selected record, as a double click does. */
class NewButtonAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	final RecordTreeFrame frame;

	NewButtonAction(RecordTreeFrame frame, String name) {
		super(name);
		this.frame = frame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		frame.newButton.doClick(0);
	}
}
