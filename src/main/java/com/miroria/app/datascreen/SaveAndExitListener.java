package com.miroria.app.datascreen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Saves the data and exits the frame if the frame confirms it.
 */
class SaveAndExitListener implements ActionListener
{
    final DataFrame frame;
    final ActionPanel panel;

    SaveAndExitListener(ActionPanel panel, DataFrame frame) {
        this.panel = panel;
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        boolean before= frame.confirmExit(false);
        if (!DataFrame.bypassFlag && before) {
            frame.save();
            frame.exit();
        }
    }
}
