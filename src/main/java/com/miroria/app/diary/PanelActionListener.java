/*
 * Action listener that makes the day note panel refresh its note on every event.
 */
package com.miroria.app.diary;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelActionListener implements ActionListener {
	final DayNotePanel panel;

	PanelActionListener(DayNotePanel panel) {
		this.panel = panel;
	}

	public void actionPerformed(ActionEvent e) {
		panel.refreshNote();
	}
}
