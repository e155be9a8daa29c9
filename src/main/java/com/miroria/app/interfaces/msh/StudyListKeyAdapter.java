/*
 * Key listener on a StudyListDialog: Escape calls onCancel, F10 or Enter calls onOK, which closes
 * only with a selected row; only F10 and Enter events are consumed.
 */
package com.miroria.app.interfaces.msh;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class StudyListKeyAdapter extends KeyAdapter {
    final StudyListDialog dialog;

    StudyListKeyAdapter(StudyListDialog studyListDialog) {
        dialog = studyListDialog;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) dialog.onCancel();
        if ((e.getKeyCode() == KeyEvent.VK_F10) || (e.getKeyCode() == KeyEvent.VK_ENTER)) dialog.onOK();
        else return;
        e.consume();
    }
}
