/*
 * Stores a newly picked end date in the chart's data, then repaints the chart for the new range.
 */
package com.miroria.app.audit;

import com.miroria.api.controls.DateChangeListener;

import java.util.Date;

class ToDateListener implements DateChangeListener {
    final CurveChart chart;

    ToDateListener(CurveChart chart) {
        this.chart = chart;
    }

    public void DateChanged(Date d) {
        chart.data.setTo(d);
        chart.repaint();
    }
}
