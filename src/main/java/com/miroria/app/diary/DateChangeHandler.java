/*
 * Marks the free-slot dialog's clinic as pending whenever the chooser's date differs from the
 * dialog's date, then refreshes the OK button.
 */
package com.miroria.app.diary;

import com.miroria.api.controls.DateChangeListener;

import java.util.Date;

class DateChangeHandler implements DateChangeListener {

    final FreeSlotDialog dialog;

    DateChangeHandler(FreeSlotDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void DateChanged(Date date) {
        dialog.clinicPending = true;

        // This compares against the chooser's current date rather than the event's argument, and a
        // null chooser date leaves clinicPending true.
        Date d = dialog.dateChooser.getDate();
        if (d != null && d.equals(dialog.date)) {
            dialog.clinicPending = false;
        }

        dialog.updateOkButton();
    }

}
