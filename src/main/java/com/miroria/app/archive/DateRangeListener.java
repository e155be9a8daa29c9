/*
 * Asks for a date range and loads archive entries for it with patient id 0: after the dialog is
 * shown, both dates are read, and a null for either ends the action without loading anything.
 */
package com.miroria.app.archive;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

class DateRangeListener implements ActionListener {
    final ArchiveFrame frame;

    DateRangeListener(ArchiveFrame frame) {
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent e) {
        
        DateRangeDialog dateRangeDlg = new DateRangeDialog();
        dateRangeDlg.setVisible(true);
        Date startDate = dateRangeDlg.getStartDate();
        if ( startDate == null) 
            return;
        Date endDate = dateRangeDlg.getEndDate();
        if ( endDate == null) 
            return;
        int patientId = 0;
        frame.loadEntries(patientId, startDate, endDate);
    }
}
