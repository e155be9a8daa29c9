/*
 * Plain text model for an ADateField that stores inserted text unchanged, inserting only while
 * BasicFreeDialog.bypassFlag is false.
 */
package com.miroria.api.controls;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

class ADateFieldDocument extends PlainDocument {
	private static final long serialVersionUID = -1593949078792930785L;
	final ADateField owner;
	ADateFieldDocument(ADateField adateField) {
		owner = adateField;
	}

	@Override
	public void insertString (int offset, String s, AttributeSet a) throws BadLocationException {
		if (!BasicFreeDialog.bypassFlag) {
			// A null string is dropped here rather than handed to the superclass.
			if (s == null)
				return;
			super.insertString (offset, s, a);
		}
	}

}
