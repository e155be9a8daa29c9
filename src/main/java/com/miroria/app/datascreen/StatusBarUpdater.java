/*
 * An action listener that puts back the status bar's previous text and its previous persistent
 * flag.
 */
package com.miroria.app.datascreen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StatusBarUpdater implements ActionListener {
	final StatusBar statusBar;
	
	StatusBarUpdater(StatusBar bar) {
		this.statusBar = bar;
	}
	
	public void actionPerformed(ActionEvent e) {
		statusBar.persistent = statusBar.previousPersistent;
		statusBar.label.setText(statusBar.previousText);
	}
}
