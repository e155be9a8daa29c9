/*
 * Action bound by name to an ATextField. Firing it hands that field to the current keyboard focus
 * manager, which moves focus backward from the field whichever component fired the event.
 */
package com.miroria.api.controls;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Moves the keyboard focus to the previous component.
 */
class FocusPreviousAction extends AbstractAction
	{
	private static final long serialVersionUID = 1;
	final ATextField tf;

	FocusPreviousAction(ATextField thefld, String theactionname)
		{
		super(theactionname);
		tf = thefld;
		}

	public void actionPerformed(ActionEvent e)
		{
		KeyboardFocusManager.getCurrentKeyboardFocusManager().focusPreviousComponent(tf);
		}
	}
