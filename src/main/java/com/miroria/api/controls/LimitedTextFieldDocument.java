package com.miroria.api.controls;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

	/**
	 * This limits the text field to the number of characters specified by the
	 * maxChars argument of the control.
	 */
class LimitedTextFieldDocument extends PlainDocument {
	final LimitedTextField owner;
	LimitedTextFieldDocument (LimitedTextField limitedTextField) {
		owner = limitedTextField;
	}

	@Override
	public void insertString (int offset, String s, AttributeSet a) throws BadLocationException {
		if (!BasicFreeDialog.bypassFlag) {
			if (s == null)
				return;
			super.insertString (offset, s, a);
		}
		int length = getLength();
		int max = owner.maxChars;
		if (!BasicFreeDialog.bypassFlag) {
			if (max <= 0)
				max = owner.getColumns();
		}
		if (!BasicFreeDialog.bypassFlag) {
			if (length <= max)
				return;
		}
		remove (max, length - max);
	}

}
