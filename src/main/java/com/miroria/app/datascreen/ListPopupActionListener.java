package com.miroria.app.datascreen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Puts the text of a chosen list entry into the text field; with Ctrl held it is added to the text there.
 */
class ListPopupActionListener implements ActionListener {

	final ButtonPanel2 owner;

	ListPopupActionListener(ButtonPanel2 owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String text = e.getSource().toString();
		String current = owner.textArea.getText();
		if (ButtonPanel2.controlPressed && current.length() > 0)
			owner.textArea.setText(current + ", " + text);
		else
			owner.textArea.setText(text);
		owner.Validate(true);
	}
}
