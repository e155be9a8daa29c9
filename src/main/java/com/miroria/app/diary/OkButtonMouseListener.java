package com.miroria.app.diary;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** Searches again before OK is pressed when the entries changed since the last search. */
class OkButtonMouseListener extends MouseAdapter {
    final FreeSlotDialog dialog;

    OkButtonMouseListener(FreeSlotDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        if (dialog.clinicPending || dialog.datePending || dialog.intervalPending) {
            dialog.searchFreeInterval();
        }
    }
}
