/*
 * Action listener that, when fired, resets the group name stored on its dialog to an empty string.
 */
package com.miroria.app.setup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClearFieldListener implements ActionListener {
    final GroupAccessDialog dialog;

    ClearFieldListener(GroupAccessDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        dialog.groupName = "";
    }
}
