package com.miroria.app.datascreen;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/** Marks the navigator entry under the pointer until the navigator's timer clears it. */
class NavigatorMouseMotionListener extends MouseMotionAdapter {

	final Navigator navigator;

	NavigatorMouseMotionListener(Navigator navigator) {
		this.navigator = navigator;
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		navigator.currentScreen = navigator.root;
		navigator.root.findFocus(e.getPoint());
		navigator.timer.restart();
	}
}
