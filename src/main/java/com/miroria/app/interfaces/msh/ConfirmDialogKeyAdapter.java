/*
 * Key listener on a RiskResult: Escape calls onCancel and F10 or Enter calls onOK; only F10 and
 * Enter events are consumed, so Escape passes on.
 */
package com.miroria.app.interfaces.msh;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class ConfirmDialogKeyAdapter extends KeyAdapter {
    final RiskResult dialog;

    ConfirmDialogKeyAdapter(RiskResult recordDialog) {
        dialog = recordDialog;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) dialog.onCancel();
        if ((e.getKeyCode() == KeyEvent.VK_F10) || (e.getKeyCode() == KeyEvent.VK_ENTER)) dialog.onOK();
        else return;
        e.consume();
    }
}
