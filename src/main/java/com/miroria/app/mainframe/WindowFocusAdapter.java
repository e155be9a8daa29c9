/*
 * Gives keyboard focus to the license dialog's confirm button when that dialog opens or becomes
 * active, so pressing a key acts on that button first.
 */
package com.miroria.app.mainframe;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowFocusAdapter extends WindowAdapter {
	final LicenseDialog2 dialog;

	WindowFocusAdapter(LicenseDialog2 dialog) {
	    this.dialog = dialog;
	}

	public void windowActivated(WindowEvent e) {
		// Events from any window other than this dialog are ignored.
		if (e.getSource() == dialog) {
			dialog.confirmButton.requestFocus();
		}
	}

	public void windowOpened(WindowEvent e) {
	    if (e.getSource() == dialog) {
	        dialog.confirmButton.requestFocus();
	    }
	}
}
