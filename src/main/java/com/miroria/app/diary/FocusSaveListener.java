/*
 * Reruns the free-interval search of its FreeSlotDialog every time the watched component loses
 * focus; gaining focus does nothing.
 */
package com.miroria.app.diary;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

class FocusSaveListener implements FocusListener {

    final FreeSlotDialog dialog;

    FocusSaveListener(FreeSlotDialog _dialog) {
        dialog = _dialog;
    }

    @Override
    public void focusGained(FocusEvent fe) {
    }

    @Override
    public void focusLost(FocusEvent fe) {
        dialog.searchFreeInterval();
    }
}
