package com.miroria.app.diary;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/** Leaving the due-date field moves the search date to the chosen week after it. */
class DueDateFocusListener extends FocusAdapter {
    final FreeSlotDialog dialog;

    DueDateFocusListener(FreeSlotDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void focusLost(FocusEvent e) {
        new WeekSelectionListener(dialog).itemStateChanged(null);
    }
}
