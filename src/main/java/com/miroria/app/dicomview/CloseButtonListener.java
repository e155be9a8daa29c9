package com.miroria.app.dicomview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Handles pushes on the close-button.
 */
class CloseButtonListener implements ActionListener {
    final DCMViewDialog dialog;

    /**
     * Creates a new CloseButtonListener object.
     *
     *
     * @param g dialog
     */
    CloseButtonListener(DCMViewDialog g) {
        dialog = g;
    }

    /**
     * Handles action and closes the dialog.
     *
     *
     * @param e e
     *
     * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        dialog.closeDialog();
    }
}
