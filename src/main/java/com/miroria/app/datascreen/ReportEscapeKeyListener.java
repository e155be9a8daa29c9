/*
 * Closes the dialog it was built with when Escape is pressed while the listener's component has
 * focus; every other key is ignored.
 */
package com.miroria.app.datascreen;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JDialog;

class ReportEscapeKeyListener extends KeyAdapter {
    final JDialog graphDialog;
    final DataScreenPanel panel;

    ReportEscapeKeyListener(DataScreenPanel panel, JDialog dialog) {
        this.panel = panel;
        graphDialog = dialog;
    }

    @Override
    public void keyPressed(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.VK_ESCAPE) {
            graphDialog.dispose();
        }
    }
}
