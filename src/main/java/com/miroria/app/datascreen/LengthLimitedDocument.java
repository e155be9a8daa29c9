/*
 * A plain document that accepts any insertion and then trims its text to the editor's maximum
 * length.
 */
package com.miroria.app.datascreen;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

class LengthLimitedDocument extends PlainDocument {
	final FieldEditor editor;
	
	LengthLimitedDocument(FieldEditor editor) {
		this.editor = editor;
	}
	
	public void insertString(int offs, String str, AttributeSet a)
			throws BadLocationException {
		// The cut is taken from the end, so with maxLength 3 and "ab" present, inserting "cd" at
		// offset 0 gives "cdab" and then "cda", losing original text rather than the new text.
		super.insertString(offs, str, a);
		int length = this.getLength();

		if (length > editor.maxLength)
			remove(editor.maxLength, length - editor.maxLength);
	}
}
