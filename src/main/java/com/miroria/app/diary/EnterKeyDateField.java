/*
 * A date field whose Enter key runs a supplied action, bound through one key constant shared by
 * the action map and the input map.
 */
package com.miroria.app.diary;

import com.miroria.api.controls.DateField;

import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

class EnterKeyDateField extends DateField {
	private static final long serialVersionUID = 1L;
	final FreeSlotDialog freeSlotDialog;

	public EnterKeyDateField(FreeSlotDialog freeSlotDialog, Action action) {
		this.freeSlotDialog = freeSlotDialog;
		getActionMap().put(strings, action);
		getInputMap().put(KeyStroke.getKeyStroke(
		 KeyEvent.VK_ENTER, 0), strings);
	}
	
	private static final String strings = "";
}
