/*
 * Chart panel settings for BaseChartPanel: each item is plotted by its seriesValue, with an empty
 * title and analyte, no kit, 50 from getMax and 5 from getInc.
 */
package com.miroria.app.audit;

class AnalyteChartSeries extends BaseChartPanel {
    public AnalyteChartSeries(AuditFrame frame) {
        super(frame);
    }

    @Override
    protected double getValue(DataItem jdi) {
        return jdi.seriesValue;
    }

    @Override
    protected String getAnalyte() {
        return "";
    }

    @Override
    protected String getKit(DataItem jdi) {
        return null;
    }

    @Override
    protected int getMax() {
        return 50;
    }

    @Override
    protected String getTitle() {
        return "";
    }

    @Override
    protected int getInc() {
        return 5;
    }
}
