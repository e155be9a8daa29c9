package com.miroria.api.controls;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action that moves the focus to the next component.
 */
class PasswordFieldFocusNextAction extends AbstractAction {
	
	/** Serial version uid. */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Reference to the parent component.
	 */
	final APasswordField owner;
	
	/**
	 * Creates and initializes a new default action.
	 *
	 * @param comp the component linked to this action 
	 * @param key name of the action
	 */
	
	PasswordFieldFocusNextAction(APasswordField comp, String key) {
		super(key);
		this.owner=comp;
		}

	/**
	 * Shifts the focus to the next element.
	 * @param e the event triggering this method call
	 */
	
	@Override
	public void actionPerformed(ActionEvent e) {
		KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent(owner);		
		}
	}
