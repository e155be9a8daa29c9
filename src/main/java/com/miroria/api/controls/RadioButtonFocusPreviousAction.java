package com.miroria.api.controls;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action that moves the focus to the previous component.
 */
class RadioButtonFocusPreviousAction extends AbstractAction {
	
	/** Serial version uid. */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Reference to the parent component.
	 */
	final ARadioButton owner;
	
	/**
	 * Creates and initializes a new default action.
	 *
	 * @param comp the component linked to this action 
	 * @param key name of the action
	 */

	RadioButtonFocusPreviousAction(ARadioButton comp, String key) {
		super(key);
		owner=comp;
		}
	
	/**
	 * Shifts the focus to the previous component.
	 * @param e calling event
	 */
	
	@Override
	public void actionPerformed(ActionEvent e) {
		KeyboardFocusManager.getCurrentKeyboardFocusManager().focusPreviousComponent(owner);
		}
}
