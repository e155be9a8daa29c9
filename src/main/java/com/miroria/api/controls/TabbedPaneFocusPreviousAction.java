package com.miroria.api.controls;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action that moves the focus to the previous component.
 */
class TabbedPaneFocusPreviousAction extends AbstractAction {
	
	/**
	 * Reference to the parent component.
	 */
	final ATabbedPane owner;

	/**
	 * Creates and initializes a new default action.
	 *
	 * @param comp the component linked to this action 
	 */

	TabbedPaneFocusPreviousAction(ATabbedPane comp) {
		super();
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
