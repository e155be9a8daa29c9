/*
 * Releases the setup's lock both when its window is closing and when it has closed. Either path
 * frees the lock, so releaseLock can run twice for a single close.
 */
package com.miroria.app.diary;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class SetupWindowListener extends WindowAdapter {

	final DiarySetup setup;

	SetupWindowListener(DiarySetup setup) {
		this.setup = setup;
	}

	@Override
	public void windowClosed(WindowEvent windowevent) {
		setup.releaseLock();
		super.windowClosed(windowevent);
	}

	@Override
	public void windowClosing(WindowEvent windowevent) {
		setup.releaseLock();
		super.windowClosing(windowevent);
	}
}
