/*
 * Action listener that calls exit on its FrameHost whenever the bound action fires; it holds no
 * state besides that owner.
 */
package com.miroria.app.query;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExitActionListener implements ActionListener {
    final FrameHost owner;

    ExitActionListener(FrameHost owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.owner.exit();
    }
}
