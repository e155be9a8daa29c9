package com.miroria.app.datascreen;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Clears an editable field when a number character
 * is typed at its start.
 */
class DigitKeyFilter extends KeyAdapter {

	/**
	 * outer class
	 */
	final CellEditor cellEditor;
	
	/**
	 * Constructor.
	 * 
	 *  @param editor the CellEditor
	 */
	DigitKeyFilter (CellEditor editor) {
		super ();
		cellEditor = editor;
	}
	
	/**
	 * If the editor is editable and the caret is at the start, clear the text
	 * when a digit, period, comma, plus or minus is typed.
	 * 
	 * @param event the KeyEvent
	 */
	@Override
	public void keyTyped (KeyEvent event) {
		if (!cellEditor.isEditable () || 
			cellEditor.getCaretPosition () != 0) return;

		int key = event.getKeyChar ();
		if (Character.isDigit ((char) key) ||
			key == KeyEvent.VK_PERIOD ||
			key == KeyEvent.VK_COMMA ||
			key == '+' ||
			key == KeyEvent.VK_MINUS) {
			cellEditor.setText ("");
		}
	}
}
