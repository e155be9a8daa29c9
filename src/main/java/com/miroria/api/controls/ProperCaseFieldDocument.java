package com.miroria.api.controls;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Proper Case Document.
 */
class ProperCaseFieldDocument extends PlainDocument {
	private static final long serialVersionUID = 1L;
	final ProperCaseField owner;
	/**
	 * Constructor of object.
	 */
	ProperCaseFieldDocument (ProperCaseField properCaseField) {
		owner = properCaseField;
	}

	/**
	 * Override insertString method in PlainDocument.
	 * @param offset The starting offset
	 * @param s The string to insert.
	 * @param a The attributeset to use.
	 * @throws BadLocationException the given insert position is not a valid position within the document
	 */
	@Override
	public void insertString (int offset, String s, AttributeSet a) throws BadLocationException {
		if (s == null)
			return;
		int len = 0;
		insertion: {
			if (!BasicFreeDialog.bypassFlag) {
				if (offset != 0) {
					super.insertString (offset, s, a);
					len = getLength();
					break insertion;
				}
				len = s.length();
			}
			if (!BasicFreeDialog.bypassFlag) {
				if (len <= 0) {
					super.insertString (offset, s, a);
					len = getLength();
					break insertion;
				}
				len = (Character.isLetter (s.charAt (0)))? 1: 0;
			}
			if (!BasicFreeDialog.bypassFlag) {
				if (len != 0) {
					super.insertString (0, s.substring (0, 1).toUpperCase() + s.substring (1), a);
					if (BasicFreeDialog.bypassFlag)
						super.insertString (offset, s, a);
				} else
					super.insertString (0, s, a);
				len = getLength();
			}
		}
		int max = owner.maxChars;
		if (!BasicFreeDialog.bypassFlag) {
			if (max <= 0)
				max = owner.getColumns();
		}
		if (!BasicFreeDialog.bypassFlag) {
			if (len <= max)
				return;
		}
		remove (max, len - max);
	}

}
