/*
 * Notifies the archive frame on every selection change; the event is not inspected, so adjusting
 * events during a drag are forwarded too.
 */
package com.miroria.app.archive;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionChangeListener implements ListSelectionListener {
    
    final ArchiveFrame frame;

    SelectionChangeListener(ArchiveFrame frame) {
        this.frame = frame;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        frame.selectionChanged();
    }
}
