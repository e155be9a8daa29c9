/*
 * Runs the archive frame's current command on every action event; any Exception it throws is
 * caught and discarded, so failures are not reported.
 */
package com.miroria.app.archive;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FrameCommandListener
    implements ActionListener {

    
    final ArchiveFrame frame;

    FrameCommandListener(ArchiveFrame frame) {
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            frame.runCommand();
        } catch (Exception exception) {
        }
    }
}
