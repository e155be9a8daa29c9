/*
 * Opens the entry for the table row selected in the archive frame; getSelectedRow gives -1 when
 * nothing is selected, and then nothing opens.
 */
package com.miroria.app.archive;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RowActionListener implements ActionListener {
    final ArchiveFrame frame;

    RowActionListener(ArchiveFrame frame) {
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent e) {
        int index = frame.table.getSelectedRow();
        if (index >= 0)
            frame.openEntry(index);
    }
}
