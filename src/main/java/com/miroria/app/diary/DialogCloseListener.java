package com.miroria.app.diary;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** The cancel button of the diary print filter. */
class DialogCloseListener implements ActionListener {
    final DiaryFilterDialog dialog;

    DialogCloseListener(DiaryFilterDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.dispose();
    }
}
