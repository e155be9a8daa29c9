package com.miroria.app.datascreen;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/** Reads the records of the tree again when the record opened from it is closed, and selects that record. */
class FrameClosedListener extends InternalFrameAdapter {

	final RecordTreeFrame frame;
	final int recordId;

	FrameClosedListener(RecordTreeFrame frame, int recordId) {
		this.frame = frame;
		this.recordId = recordId;
	}

	@Override
	public void internalFrameClosed(InternalFrameEvent e) {
		frame.recordOpened = false;
		frame.loadRows();
		if (recordId > 0)
			frame.setId(recordId);
		frame.moveToFront();
	}
}
