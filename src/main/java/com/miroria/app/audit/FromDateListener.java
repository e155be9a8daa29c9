package com.miroria.app.audit;

import com.miroria.api.controls.DateChangeListener;

import java.util.Date;

class FromDateListener implements DateChangeListener {
    final CurveChart chart;

    FromDateListener(CurveChart chart) {
        this.chart = chart;
    }

    public void DateChanged(Date d) {
        chart.data.setFrom(d);
        chart.repaint();
    }
}
