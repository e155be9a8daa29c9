package com.miroria.app.mainframe;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The listener on selection changes calls the "updateButtonState" method
 * of the host frame.
 */
class SelectionRefreshListener
        implements ListSelectionListener {
    final ArchiveDiffFrame owner;

    SelectionRefreshListener(ArchiveDiffFrame owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent listSelectionEvent) {
        owner.updateButtonState();
    }
}
