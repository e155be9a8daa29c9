package com.miroria.app.mainframe;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Whenever the dialog is closed, dispose it automatically
 */
class DisposeOnCloseListener
        extends WindowAdapter {
    final UpdateDialog owner;

    DisposeOnCloseListener(UpdateDialog owner) {
        this.owner = owner;
    }

    public void windowClosing(WindowEvent e) {
        owner.dispose();
    }
}
