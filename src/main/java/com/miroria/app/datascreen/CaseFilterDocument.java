/*
 * A plain text document that reshapes each insertion according to the panel's case mode and then
 * cuts the content back to the panel's maximum length.
 */
package com.miroria.app.datascreen;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

class CaseFilterDocument extends PlainDocument {
	final ButtonPanel2 panel;
	
	CaseFilterDocument(ButtonPanel2 panel) {
		this.panel = panel;
	}

	public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
		if (null == str) {
			return;
		}

		// Empty text goes straight to the superclass. For other text, mode "P" applies only at
		// offset 0, and "U" is checked before "L", so a mode holding several letters uses the
		// first one that matches.
		if (str.length() == 0) {
			super.insertString(offset, str, attr);
		} else if (panel.caseMode.indexOf("P") >= 0 && offset == 0) {
			// the first character must be a letter and is capitalized
			if (!Character.isLetter(str.charAt(0))) {
				// Dropping the whole insertion means that text starting with a digit, inserted at
				// offset 0, leaves the document unchanged.
				return;
			}
			
			// Only the first character is uppercased; the rest of the string keeps its case.
			super.insertString(0, str.substring(0, 1).toUpperCase() + str.substring(1), attr);
		} else if (panel.caseMode.indexOf("U") >= 0) {
			super.insertString(offset, str.toUpperCase(), attr);
		} else if (panel.caseMode.indexOf("L") >= 0) {
			super.insertString(offset, str.toLowerCase(), attr);
		} else {
			super.insertString(offset, str, attr);
		}

		int len = getLength();

		// The cut is taken from the end, so with maxLength 5 and "abc" present, inserting "defg"
		// gives "abcdefg" and then "abcde".
		if (len > panel.maxLength)
			remove(panel.maxLength, len - panel.maxLength);
	} 
}
