package com.miroria.app.diary;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*
 * Search for a free interval.
 */

class DialogCloseActionListener implements ActionListener {

    final FreeSlotDialog dialog;

    DialogCloseActionListener(FreeSlotDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Invoked when an action occurs.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.searchFreeInterval();
    }

}
