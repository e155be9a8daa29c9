/*
 * Sizes and places an audit frame when it is activated: three quarters of its parent's size,
 * centred, then maximised, with the help button taken out of a non-closable frame's button panel.
 * While AuditFrame.loaded is false, the dirty flag set at the end makes every later activation
 * return early, so this layout runs once per frame.
 */
package com.miroria.app.audit;

import java.awt.Container;
import java.awt.Dimension;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

class FrameActivatedListener extends InternalFrameAdapter {

    final AuditFrame frame;

    FrameActivatedListener(AuditFrame auditframe) {
        super();
        frame = auditframe;
    }

    public void internalFrameActivated(InternalFrameEvent internalframeevent) {
        final boolean loaded = AuditFrame.loaded;
        Container container = frame;
        if (!loaded) {
            if (((AuditFrame)container).dirty) {
            	return;
            }
        	container = frame.getParent();
        }
        Dimension dimension = container.getSize();
        // Example: an 800×600 parent gives a 600×450 frame placed at (100, 75).
        frame.setSize((dimension.width * 3) / 4, (dimension.height * 3) / 4);
        frame.setLocation((dimension.width - frame.getWidth()) / 2, (dimension.height - frame.getHeight()) / 2);
        // Any exception from maximising, such as a vetoed change, is ignored and the centred size
        // stays.
        try {
        	frame.setMaximum(true);
        }
        catch(Exception exception) { }
        container = frame;
        if (!loaded) {
        	if (!((AuditFrame)container).isClosable()) {
                frame.buttonPanel.remove(frame.helpButton);
            }
        	container = frame;
        }
        ((AuditFrame)container).dirty = true;
    }
}
