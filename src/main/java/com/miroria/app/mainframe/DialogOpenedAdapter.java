/*
 * Passes the window-opened event on to the dialog's onOpened method, so the dialog can act once it
 * is first shown.
 */
package com.miroria.app.mainframe;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogOpenedAdapter extends WindowAdapter {
	final MessageDialog dialog;

	DialogOpenedAdapter(MessageDialog dialog) {
		this.dialog = dialog;
	}

	public void windowOpened(WindowEvent e) {
		dialog.onOpened();
	}
}
