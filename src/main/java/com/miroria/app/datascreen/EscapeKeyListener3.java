package com.miroria.app.datascreen;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JDialog;

class EscapeKeyListener3 extends KeyAdapter {
    final JDialog graphDialog;
    final DataScreenPanel panel;

    EscapeKeyListener3(DataScreenPanel panel, JDialog dialog) {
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
