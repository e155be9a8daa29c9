/*
 * When the chart becomes visible, copies the frame's current from and to dates into the chart's
 * two date pickers so they match the shared range.
 */
package com.miroria.app.audit;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class DateRangeSyncListener extends ComponentAdapter {
    final CurveChart chart;
    final AuditFrame frame;

    DateRangeSyncListener(CurveChart chart, AuditFrame frame) {
        this.chart = chart;
        this.frame = frame;
    }

    public void componentShown(ComponentEvent e) {
        chart.fromDatePicker.setDate(frame.fromDate);
        chart.toDatePicker.setDate(frame.toDate);
    }
}
