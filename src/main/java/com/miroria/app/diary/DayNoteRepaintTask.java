/*
 * A Runnable whose only work is repainting the given day note panel.
 */
package com.miroria.app.diary;

class DayNoteRepaintTask implements Runnable {
	final DayNotePanel panel;

	DayNoteRepaintTask(DayNotePanel panel) {
		this.panel = panel;
	}

	public void run() {
		panel.repaint();
	}
}
