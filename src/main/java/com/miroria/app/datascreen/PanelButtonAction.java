/*
 * A Swing action, named by its command string, that fires the panel's secondary button through a
 * programmatic click held for zero milliseconds.
 */
package com.miroria.app.datascreen;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class PanelButtonAction extends AbstractAction {
	final ButtonPanel panel;
	
	PanelButtonAction(ButtonPanel panel, String actionCommand) {
		super(actionCommand);
		this.panel = panel;
	}
	
	public void actionPerformed(ActionEvent ev) {
			panel.secondaryButton.doClick(0);
	}
}
