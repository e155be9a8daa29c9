/*
 * An internal frame listener that disposes the flag dialog when the frame it listens to starts
 * closing or is iconified.
 */
package com.miroria.app.datascreen;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

class FlagDialogFrameAdapter extends InternalFrameAdapter {
	final FlagDialog dialog;
	
	FlagDialogFrameAdapter(FlagDialog dialog) {
		this.dialog = dialog;
	}
	
	public void internalFrameClosing(InternalFrameEvent e) {
			dialog.dispose();
	}
	
	public void internalFrameIconified(InternalFrameEvent e) {
		dialog.dispose();
	}
}
