package com.miroria.app.datascreen;

import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/** Gives the record tree the focus when its frame is activated. */
class FrameActivatedListener extends InternalFrameAdapter {

	final RecordTreeFrame frame;

	FrameActivatedListener(RecordTreeFrame frame) {
		this.frame = frame;
	}

	@Override
	public void internalFrameActivated(InternalFrameEvent e) {
		SwingUtilities.invokeLater(new RequestPanelFocusTask(this));
	}
}
