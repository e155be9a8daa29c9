/*
 * On activation, sizes and centers the archive frame, removes the close button when the frame
 * cannot be closed, marks it initialized and gives focus to focusField.
 */
package com.miroria.app.archive;

import java.awt.Dimension;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

class FrameActivationHandler extends InternalFrameAdapter {
	final ArchiveFrame archive;

	FrameActivationHandler(ArchiveFrame archive) {
		this.archive = archive;
	}

	@Override
    public void internalFrameActivated(InternalFrameEvent e) {
		boolean state = archive.initialized;
 	    if (ArchiveFrame.flowFlag==0) {
 	    	// While flowFlag is zero, later activations return here, so the sizing, button removal
 	    	// and focus grab each happen only once.
 	    	if (state) return;
 	    	if (!archive.isMaximum()) {
 	    		Dimension prefSize = archive.getParent().getSize();
 	    		// Example: a 1000x700 parent gives a 760x540 frame placed at 120, 80; a smaller
 	    		// parent caps each side at its own size.
 	    		archive.setSize(760<prefSize.width?760:prefSize.width, (prefSize.height<540?prefSize.height:540));
 	    		Dimension size = archive.getSize();
 	    		archive.setLocation((prefSize.width-size.width)/2, (prefSize.height-size.height)/2);
 	    	}
 	    	state = archive.isClosable();
 	    }
        if (!state) archive.buttonPanel.remove(archive.closeButton);
        archive.initialized = true;
        archive.focusField.grabFocus();
    }
}
