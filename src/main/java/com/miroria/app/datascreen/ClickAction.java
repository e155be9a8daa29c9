package com.miroria.app.datascreen;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Handles an action to click the button.
 */
class ClickAction extends AbstractAction {
	final EditorPanel owner;
	/**
	 * Our constructor.
	 * 
	 * @param owner editor panel which owns the button to be clicked
	 */
	ClickAction(EditorPanel owner) {
		this.owner = owner;
	}

	/**
	 * Implementation of events; simply clicks the button.
	 * 
	 * @param e action event
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		owner.button.doClick();
	}
}
