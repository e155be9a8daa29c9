/*
 * Forwards each action event to the archive frame's refresh, without looking at the event.
 */
package com.miroria.app.archive;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshListener
    implements ActionListener {

    
    final ArchiveFrame frame;

    RefreshListener(ArchiveFrame frame) {
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent e) {
        frame.refresh();
    }
}
