package com.miroria.api.controls;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Picks up changes to the text field in the parent date field component.
 */
class DateFieldDocumentListener implements DocumentListener {
	
	/**
	 * DateField being watched.
	 */
	final DateField owner;
	
	DateFieldDocumentListener(DateField owner) {
		this.owner = owner;
		}

	/**
	 * Resets the internal date value to reflect the text component.
	 * 
	 * @param e the event triggering this method call
	 */
	
	@Override
	public void changedUpdate(DocumentEvent e) {
		owner.syncDateFromText();
		}

	/**
	 * Resets the internal date value to reflect the text component.
	 * 
	 * @param e the event triggering this method call
	 */
	
	@Override
	public void insertUpdate(DocumentEvent e) {
		owner.syncDateFromText();
		}
	
	/**
	 * Resets the internal date value to reflect the text component.
	 * 
	 * @param e the event triggering this method call
	 */
	
	@Override
	public void removeUpdate(DocumentEvent e) {
		owner.syncDateFromText();
		}
}
