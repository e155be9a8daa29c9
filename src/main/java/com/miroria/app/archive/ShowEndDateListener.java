/*
 * For the range choice, turns on input in the start date field and shows the end field so both
 * ends can be entered.
 */
package com.miroria.app.archive;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ShowEndDateListener implements ActionListener {
    final DateRangeDialog dialog;

    ShowEndDateListener(DateRangeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        DateRangeDialog target = dialog;
        target.startDateField.setEnabled(true);
        target.endDateField.setVisible(true);
    }
}
