package com.miroria.app.diary;

class RepaintTask2 implements Runnable {
	final DayNotePanel panel;

	RepaintTask2(DayNotePanel panel) {
		this.panel = panel;
	}

	public void run() {
		panel.repaint();
	}
}
