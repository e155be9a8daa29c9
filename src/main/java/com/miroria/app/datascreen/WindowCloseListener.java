/*
 * Disposes the stored due-date dialog as soon as the user asks to close its window.
 */
package com.miroria.app.datascreen;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener extends WindowAdapter {
    final DueDateDialog dialog;

    WindowCloseListener(DueDateDialog dueDateDialog) {
        this.dialog = dueDateDialog;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        dialog.dispose();
    }
}
