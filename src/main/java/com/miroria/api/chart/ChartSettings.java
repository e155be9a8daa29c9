/*
 * Plain holder of chart numbers and texts with no behaviour; values starts as five zeros, the
 * other numbers at 0.0 and the strings at null.
 */
package com.miroria.api.chart;

class ChartSettings {
    public double[] values = new double[5];
    public double minimum;
    public double maximum;
    public double interval;
    public double offset;
    public double scale;
    public String title;
    public String text;
    public String footer;
    public double width;
    public double height;

    ChartSettings() {
    }
}
