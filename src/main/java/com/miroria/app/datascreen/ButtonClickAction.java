/*
 * A Swing action, named by its command string, that fires the panel's primary button through a
 * programmatic click held for zero milliseconds.
 */
package com.miroria.app.datascreen;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ButtonClickAction extends AbstractAction {
	final ButtonPanel panel;
	
	ButtonClickAction(ButtonPanel panel, String actionCommand) {
		super(actionCommand);
		this.panel = panel;
	}
	
	public void actionPerformed(ActionEvent e) {
			panel.primaryButton.doClick(0);
	}
}
