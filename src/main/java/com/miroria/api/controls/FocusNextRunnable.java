package com.miroria.api.controls;

import java.awt.KeyboardFocusManager;

/**
 * Moves the focus to the component after the date field.
 * Scheduled with <em>invokeLater</em> by a <em>DateFieldFocusNextAction</em>. 
 */
class FocusNextRunnable implements Runnable { 
	
	/**
	 * Reference to the parent component.
	 */
	final DateFieldFocusNextAction action;
	
	FocusNextRunnable(DateFieldFocusNextAction action) { 
		this.action=action;
		} 
	@Override
	public void run() {
		KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent(action.owner);
	}
}
