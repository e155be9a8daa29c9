package com.miroria.api.controls;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

/**
 * Action that moves the focus to the next component.
 */
class DateFieldFocusNextAction extends AbstractAction{
	
	/** serial version uid. */
	private static final long serialVersionUID = -1941043639022460971L;
	
	/**
	 * Reference to the parent component.
	 */
	final ADateField owner;
	
	/**
	 * Creates and initializes a new default action.
	 *
	 * @param comp the component linked to this action 
	 * @param key name of the action
	 */
	
	DateFieldFocusNextAction(ADateField comp, String key) {
		super(key);
		this.owner=comp;
		}

	/**
	 * Shifts the focus to the next element.
	 * @param e the event triggering this method call
	 */
	
	@Override
	public void actionPerformed(ActionEvent e) {
		SwingUtilities.invokeLater(new FocusNextRunnable(this));
		}
	}
