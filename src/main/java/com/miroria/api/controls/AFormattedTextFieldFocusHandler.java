package com.miroria.api.controls;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class AFormattedTextFieldFocusHandler extends FocusAdapter {
	final AFormattedTextField owner;
	AFormattedTextFieldFocusHandler (AFormattedTextField aformattedTextField) {
		owner = aformattedTextField;
	}

	/**
	 * If there is no operator-entered text, put the cursor at the start of
	 * the field.
	 * @param e the gained focus event
	 */
	@Override
	public void focusGained (FocusEvent e) {
		String s = owner.getText().trim();
		if (s.length() == 0)
			owner.setCaretPosition (0);
	}
}
