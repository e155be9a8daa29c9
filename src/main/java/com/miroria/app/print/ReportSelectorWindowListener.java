package com.miroria.app.print;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * This action class is used to handle report window closing events.
 * It will forward the corresponding actions to the report selector.
 */
class ReportSelectorWindowListener extends WindowAdapter {

    final ReportSelector reportSelector;

    ReportSelectorWindowListener(ReportSelector reportSelector) {
        this.reportSelector = reportSelector;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        reportSelector.mode = 0;
        reportSelector.dispose();
    }
}
