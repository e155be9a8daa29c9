/*
 * An action listener that resets the navigator's hover state. It asks the current screen, if any,
 * to look for focus at the negative point (-1, -1), and always clears the hover item.
 */
package com.miroria.app.datascreen;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NavigatorResetListener implements ActionListener {
	final NavigatorMouseMotionListener listener;
	
	NavigatorResetListener(NavigatorMouseMotionListener listener) {
		this.listener = listener;
	}
	
	public void actionPerformed(ActionEvent ev) {
		if (this.listener.navigator.currentScreen != null) {
			this.listener.navigator.currentScreen.findFocus(new Point(-1, -1));
		}
		
		this.listener.navigator.hoverItem = null;
	}
}
