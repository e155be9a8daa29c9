/*
 * On OK, runs the dialog's free-interval search, then sets confirmed before disposing, so
 * confirmed is already true once the dialog is gone.
 */
package com.miroria.app.diary;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkAction implements ActionListener {
    final FreeSlotDialog dialog;

    OkAction(FreeSlotDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        dialog.searchFreeInterval();
        dialog.confirmed = true;
        dialog.dispose();
    }
}
