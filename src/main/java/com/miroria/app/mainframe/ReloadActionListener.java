package com.miroria.app.mainframe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The listener calls the "reload" method of the table model.
 */
class ReloadActionListener
        implements ActionListener {
    final ArchiveDiffFrame owner;

    ReloadActionListener(ArchiveDiffFrame owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        owner.model.reload();
    }
}
