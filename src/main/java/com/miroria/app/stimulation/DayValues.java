/*
 * Holds three float values for one day, together with the chart that owns it.
 */
package com.miroria.app.stimulation;

class DayValues {

    final StimulationChart chart;
    float first;
    float second;
    float third;

    DayValues(final StimulationChart chart, final float f, final float f1, final float f2) {
        this.chart = chart;
        first = f;
        second = f1;
        third = f2;
    }
}
