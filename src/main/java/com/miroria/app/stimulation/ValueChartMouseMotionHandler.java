/*
 * Mouse-motion handler of a StimulationChart. It sets highlightDay to whichever of 28 day columns
 * has its label strip, just below the plot area given by the chart's tracker, under the pointer.
 * Leaving that strip resets the value to -1, and each change repaints the chart.
 */
package com.miroria.app.stimulation;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class ValueChartMouseMotionHandler extends MouseMotionAdapter {

    final StimulationChart chart;

    ValueChartMouseMotionHandler(final StimulationChart chart) {
        this.chart = chart;
    }

    @Override
    public void mouseMoved(final MouseEvent mouseevent) {
        final boolean flag = CycleTracker.guard;
        final Point point = mouseevent.getPoint();
        final Rectangle rectangle = chart.tracker.insetBounds(new Rectangle(0, 0, chart.getWidth(), chart
                .getHeight()));
        int j = point.x;
        highlight:
        {
            if (!flag) {
                // Below the plot: highlight the day label under the pointer
                if (j >= rectangle.x) {
                    j = point.y;
                    if (flag)
                        break highlight;
                    if (j >= rectangle.y + rectangle.height + 2) {
                        j = point.y;
                        if (flag)
                            break highlight;
                        if (j <= rectangle.y + rectangle.height + 18) {
                            // The day is the pointer's share of the plot width times 28: 100
                            // pixels into a 280-wide plot gives 28*100/280 = 10.
                            final int i = (28 * (point.x - rectangle.x)) / rectangle.width;
                            j = i;
                            if (flag)
                                break highlight;
                            if (j >= 0) {
                                j = i;
                                if (flag)
                                    break highlight;
                                // A pointer at or beyond the plot's right edge yields 28 or more,
                                // which fails this test and counts as outside the strip.
                                if (j <= 27) {
                                    if (i != chart.highlightDay) {
                                        chart.highlightDay = i;
                                        chart.repaint();
                                    }
                                    return;
                                }
                            }
                        }
                    }
                }
                if (flag) {
                    chart.repaint();
                    return;
                }
                // Off the strip, the old highlight is kept only to decide below whether anything
                // needs clearing; -1 returns without repainting.
                j = chart.highlightDay;
            }
        }
        if (j < 0)
            return;
        chart.highlightDay = -1;
        chart.repaint();
    }
}
