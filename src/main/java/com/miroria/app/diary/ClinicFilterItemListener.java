/*
 * Reruns the owning FreeSlotDialog's free-interval search on every item state change, selection or
 * deselection alike, ignoring the event's details.
 */
package com.miroria.app.diary;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ClinicFilterItemListener implements ItemListener {
    final FreeSlotDialog dialog;

    ClinicFilterItemListener(FreeSlotDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        dialog.searchFreeInterval();
    }
}
