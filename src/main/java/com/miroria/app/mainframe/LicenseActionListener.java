package com.miroria.app.mainframe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The listener lets the license client process its messages.
 */
class LicenseActionListener
        implements ActionListener {
    final LicenseClient owner;

    LicenseActionListener(LicenseClient owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        owner.processMessages();
    }
}
