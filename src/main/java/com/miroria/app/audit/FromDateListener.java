/*
 * Stores a newly picked start date in the chart's data, then repaints the chart so it shows the
 * new range.
 */
package com.miroria.app.audit;

import com.miroria.api.controls.DateChangeListener;

import java.util.Date;

class FromDateListener implements DateChangeListener {
    final AuditTabBase chart;

    FromDateListener(AuditTabBase chart) {
        this.chart = chart;
    }

    public void DateChanged(Date d) {
        chart.data.setFrom(d);
        chart.repaint();
    }
}
