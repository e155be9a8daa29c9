/*
 * Holds only the digits of any inserted text and, outside browser mode, keeps the content at four
 * characters or fewer.
 */
package com.miroria.app.diary.daychooser;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

class DigitDocument extends PlainDocument {
	public void insertString(int offs, String str, AttributeSet a)
			throws BadLocationException {
		boolean browser = MonthPanel.browserMode;
		char[] input = str.toCharArray();
		char[] result = new char[input.length];
		// Counts kept digits, e.g. "19a8" keeps "198" with n 3.
		int n = 0;
		for (int i = 0; i < input.length; i++) {
			if (Character.isDigit(input[i])) {
				result[n++] = input[i];
			}
		}

		if (!browser) {
			// a full field is overwritten at the insert position
			if (getLength() == 4) {
				// super is used so the guard in remove does not block it; taking out n characters
				// before inserting n keeps the length at 4.
				super.remove(offs, n);
			}
			if (getLength() > 4)
				return;
		}
		super.insertString(offs, new String(result, 0, n), a);
	}

	public void remove(int offset, int length) throws BadLocationException {
		// Outside browser mode, deletions are ignored once the field holds four or more
		// characters.
		if (!MonthPanel.browserMode)
			if (getLength() >= 4) {
				return;
			}
		super.remove(offset, length);
	}
}
