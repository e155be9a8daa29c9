/*
 * A numeric text field that runs a supplied action when Enter is pressed while it has focus, and
 * reports each insertion, removal or attribute change in its document to at most one change
 * listener. Each report is a new ChangeEvent whose source is this field.
 */
package com.miroria.app.diary;

import com.miroria.api.controls.NumericTextField;

import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class ChangeNotifyingNumericField extends NumericTextField implements DocumentListener {
	private static final long serialVersionUID = 1L;
	private ChangeListener changeListener = null;
	final FreeSlotDialog freeSlotDialog;

	public ChangeNotifyingNumericField(FreeSlotDialog freeSlotDialog,
		String name, int columns, Action action) {
		super(name, columns);
		this.freeSlotDialog = freeSlotDialog;
		// Enter reaches the supplied action because one key constant is used in both the action
		// map and the input map.
		getActionMap().put(strings, action);
		getInputMap().put(KeyStroke.getKeyStroke(
	 	KeyEvent.VK_ENTER, 0), strings);
		// Without this registration the three update methods below would never be called.
		getDocument().addDocumentListener(this);
	}
	
	/**
	 * Only one listener is kept, so a later call replaces the earlier one, and null turns
	 * notification off.
	 */
	public void setChangeListener(ChangeListener changeListener) {
		this.changeListener = changeListener;
	}
	
	public void insertUpdate(DocumentEvent e) {
		if(changeListener != null)
			changeListener.stateChanged(new ChangeEvent(this));
	}
	
	public void removeUpdate(DocumentEvent e) {
		if(changeListener != null)
			changeListener.stateChanged(new ChangeEvent(this));
	}
	
	public void changedUpdate(DocumentEvent e) {
		if(changeListener != null)
			changeListener.stateChanged(new ChangeEvent(this));
	}
	
	private static final String strings =
		"";
}
