package com.miroria.app.mainframe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The listener calls the "reload" method of the table model.
 */
class RefreshActionListener
        implements ActionListener {
    final ArchiveDiffFrame owner;

    RefreshActionListener(ArchiveDiffFrame owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent ae) {
        owner.model.reload();
    }
}
