/*
 * Handles the yesterday choice. The dialog computes that date itself, so the start field is
 * emptied and disabled and the end field is hidden.
 */
package com.miroria.app.archive;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClearDatesAltListener implements ActionListener {
    final DateRangeDialog dialog;

    ClearDatesAltListener(DateRangeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        DateRangeDialog target = dialog;
        target.startDateField.setText("");
        target.startDateField.setEnabled(false);
        target.endDateField.setVisible(false);
    }
}
