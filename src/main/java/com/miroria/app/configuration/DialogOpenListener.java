/*
 * Opens the configuration dialog for the block a BlockPanel shows: a ConfigDialog built from the
 * panel's blockId and the panel is stored as the screen's configDialog, where
 * BlockPanel.clearDialog later resets it, and is then made visible.
 */
package com.miroria.app.configuration;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogOpenListener
implements ActionListener {
    final BlockPanel blockPanel;
    final ConfigScreen screen;

    DialogOpenListener(BlockPanel blockPanel, ConfigScreen configScreen) {
        this.blockPanel = blockPanel;
        this.screen = configScreen;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        this.blockPanel.screen.configDialog = new ConfigDialog(this.blockPanel.blockId, this.blockPanel);
        this.blockPanel.screen.configDialog.setVisible(true);
    }
}
