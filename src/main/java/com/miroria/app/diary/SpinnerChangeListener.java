/*
 * Marks the FreeSlotDialog's interval as pending when the entered duration cannot be read or is
 * longer than intervalLength, then refreshes the OK button. Example: with intervalLength 30, a
 * duration of 45 sets the flag and 30 clears it.
 */
package com.miroria.app.diary;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SpinnerChangeListener implements ChangeListener {

    final FreeSlotDialog dialog;

    SpinnerChangeListener(FreeSlotDialog _dialog) {
        dialog = _dialog;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // The flag is cleared first, so each change recomputes it from scratch.
        dialog.intervalPending = false;
        try {
            int n = dialog.durationField.getNumberValue().intValue();
            if (n > dialog.intervalLength) {
                dialog.intervalPending = true;
            }
        } catch (Exception ex) {
            // Any exception while reading the number, such as a missing value, counts as pending.
            dialog.intervalPending = true;
        }
        dialog.updateOkButton();
    }
}
