package com.miroria.app.datascreen;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Forwards events to text filter.
 */
class LetterKeyAdapter extends KeyAdapter {
	final RecordTreeFrame owner;

	/**
	 * Our constructor.
	 * 
	 * @param owner RecordTreeFrame whose filter text field is to be updated
	 */
	LetterKeyAdapter(RecordTreeFrame owner) {
		this.owner = owner;
	}

	/**
	 * Appends typed letters and spaces to the search field and consumes the
	 * event.
	 * 
	 * @param event typed key event
	 */
	@Override
	public void keyTyped(KeyEvent event) {
		char c = event.getKeyChar();
		if (!Character.isLetter(c)
				&& (DataFrame.controlFlag || !Character.isSpaceChar(c))) {
			event.consume();
			return;
		}

		String oldText = owner.searchField.getText();
		owner.searchField.setText(oldText + c);
		owner.searchField.requestFocus();
		event.consume();
	}
}
