/*
 * An internal frame listener that moves keyboard focus to the panel's initial focus component when
 * the frame is first opened.
 */
package com.miroria.app.datascreen;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

class FocusOnOpenListener extends InternalFrameAdapter {
	final ButtonPanel panel;
	
	FocusOnOpenListener(ButtonPanel panel) {
		this.panel = panel;
	}
	
	public void internalFrameOpened(InternalFrameEvent e) {
			panel.initialFocus.requestFocus();
	}
}
