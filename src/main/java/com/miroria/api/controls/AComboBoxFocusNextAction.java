/*
 * Swing action that moves keyboard focus from the owning AComboBox to the next component, but only
 * while its drop-down popup is closed.
 */
package com.miroria.api.controls;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class AComboBoxFocusNextAction extends AbstractAction {
	private static final long serialVersionUID = 1L;
	final AComboBox owner;
	AComboBoxFocusNextAction (AComboBox acomboBox, String s) {
		super(s);
		owner = acomboBox;
	}

	/**
	 * Select next component.
	 */
	@Override
	public void actionPerformed (ActionEvent event) {
		// With the popup open the action does nothing, so focus stays on the combo box.
		if (!owner.isPopupVisible()) {
			KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
			kfm.focusNextComponent (owner);
		}
	}

}
