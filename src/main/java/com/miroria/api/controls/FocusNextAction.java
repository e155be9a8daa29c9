/*
 * Action that, when fired, asks the current keyboard focus manager to move focus to the component
 * after the stored text field in traversal order.
 */
package com.miroria.api.controls;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class FocusNextAction extends AbstractAction
	{
	private static final long serialVersionUID = 1;

	final ATextField tf;

	FocusNextAction(ATextField thefld, String theactionname)
		{
		super(theactionname);
		tf = thefld;
		}

	public void actionPerformed(ActionEvent e)
		{
		KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent(tf);
		}
	}
