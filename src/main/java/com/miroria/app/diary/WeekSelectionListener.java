/*
 * Recomputes the search date from the due date and the selected week count, then runs the
 * free-slot search again; it is also called with a null event when the due-date field loses focus.
 */
package com.miroria.app.diary;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Calendar;
import java.util.Date;

/** Starts the free-slot search the chosen number of weeks after the due date. */
class WeekSelectionListener implements ItemListener {
    final FreeSlotDialog dialog;

    WeekSelectionListener(FreeSlotDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        Date dueDate = dialog.dateField.getDate();
        if (!dialog.optionCheckBox.isSelected() || dueDate == null || dialog.optionBox.getSelectedIndex() < 0) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dueDate);
        // The index is the week count: index 2 with a due date on a Monday gives the Monday 14
        // days later.
        calendar.add(Calendar.WEEK_OF_YEAR, dialog.optionBox.getSelectedIndex());
        dialog.dateChooser.setDate(calendar.getTime());
        dialog.searchFreeInterval();
    }
}
