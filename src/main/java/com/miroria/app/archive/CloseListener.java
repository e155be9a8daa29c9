/*
 * Closes the archive frame on any action through setClosed(true); if a listener vetoes with
 * PropertyVetoException, the exception is swallowed and nothing else happens.
 */
package com.miroria.app.archive;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;

class CloseListener implements ActionListener {
    final ArchiveFrame frame;

    CloseListener(ArchiveFrame frame) {
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            frame.setClosed(true);
        } catch (PropertyVetoException propertyVetoException) {
        }
    }
}
