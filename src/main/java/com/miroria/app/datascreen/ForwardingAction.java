/*
 * Swing action that ignores its event and, when triggered, runs the action of the frame reached
 * through its panel.
 */
package com.miroria.app.datascreen;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ForwardingAction extends AbstractAction {
	 final DataScreenPanel panel;


	ForwardingAction(DataScreenPanel panel, String text) {
		// The given text becomes the action's display name.
		super(text);
		this.panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		 panel.frame.runAction();
	}

}
