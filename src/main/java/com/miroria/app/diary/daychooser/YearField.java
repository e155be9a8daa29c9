/*
 * Four-column text field whose DigitDocument model filters typed text to digits.
 */
package com.miroria.app.diary.daychooser;

import javax.swing.JTextField;
import javax.swing.text.Document;

class YearField extends JTextField {
	public YearField() {
		super(4);
		setFocusable(true);
	}

	protected Document createDefaultModel() {
		return new DigitDocument();
	}
}
