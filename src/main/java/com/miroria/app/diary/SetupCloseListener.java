/*
 * On its button, sets the setup dialog's status to 0 before disposing of it, so the status is in
 * place once the dialog is gone.
 */
package com.miroria.app.diary;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Closes the diary setup without saving. */
class SetupCloseListener implements ActionListener {
    final DiarySetup setup;

    SetupCloseListener(DiarySetup setup) {
        this.setup = setup;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        setup.status = 0;
        setup.dispose();
    }
}
