/*
 * Swing action that moves keyboard focus from the owning ACheckBox to the previous component in
 * traversal order.
 */
package com.miroria.api.controls;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ACheckBoxFocusPreviousAction extends AbstractAction {
	final ACheckBox owner;
	ACheckBoxFocusPreviousAction (ACheckBox acheckBox, String s) {
		super(s);
		owner = acheckBox;
	}

	/**
	 * Select previous component.
	 */
	@Override
	public void actionPerformed (ActionEvent event) {
		KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		// Traversal is measured from the owner, not from whatever component holds focus now.
		kfm.focusPreviousComponent (owner);
	}

}
