/*
 * Steps the first displayed slice forward by one, then redraws the frame and refreshes the
 * controls; this listener itself applies no upper bound to firstSlice.
 */
package com.miroria.app.dicomview.volumeviewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Frame increment Listener
 *
 */
class FrameIncrementListener implements ActionListener{
	final Viewer viewer;
	
	/**
	 * 
	 * @param viewer the Viewer
	 */
	FrameIncrementListener(Viewer viewer){
		this.viewer = viewer;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		viewer.firstSlice++;
		viewer.showFrame();
		viewer.updateControls();
	}
}
