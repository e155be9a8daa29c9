/*
 * Exercises chart drawing: Chart's static flags and cache, GraphData series lengths, EmptyGraph
 * axis ranges, and the pixels that axis renderers, the overlay painter and the border painter
 * leave in a BufferedImage. guideGraph builds a Chart through its String constructor and sets its
 * fields by hand to give one curve, y = x / 2 from x = 0 to 10. It wraps that chart in a Graph
 * with a linear grid axis, a log cursor axis and one series of points. The painting tests draw
 * onto an image and then use hasColour to look for black pixels (grid lines, labels) or red ones
 * (markers) inside a rectangle. Tests that set the static Chart.toggled reset it in finally, so it
 * can't leak into later tests.
 */
package com.miroria.api.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.lang.reflect.Constructor;
import java.util.ArrayList;

import org.junit.Test;

public class ChartTest {

    /** A chart of the guide-drawing type (its hidden type name is empty), one curve y = x / 2 over 0..10. */
    private static Graph guideGraph(double... xs) throws Exception {
        // getDeclaredConstructor together with setAccessible reaches the String constructor
        // whatever its access level.
        Constructor<Chart> ctor = Chart.class.getDeclaredConstructor(String.class);
        ctor.setAccessible(true);
        Chart chart = ctor.newInstance("guide");
        chart.valid = true;
        chart.xMax = 10f;
        chart.halfWidth = 1f;
        chart.width = 2f;
        chart.maxY = 10f;
        chart.labelX = 2f;
        Record curve = new Record();
        chart.curves = new ArrayList<Record>();
        chart.curves.add(curve);
        chart.segments = new ArrayList<DataSample>();
        // The loop runs only for x = 0 and x = 10, which gives the curve's two end points with y
        // values 0 and 5.
        for (int x = 0; x <= 10; x += 10) {
            DataSample sample = new DataSample();
            sample.xValue = x;
            sample.yValues = new double[] { x / 2.0, 0, 0 };
            chart.segments.add(sample);
        }
        Graph graph = new Graph();
        graph.chart = chart;
        graph.calculator = new com.miroria.api.calculator.Calculator(null);
        graph.maxValue = 10f;
        graph.grid = new LinearAxis(graph, 0f, 10f, 0f, 2f);
        graph.cursor = new LogAxis(graph, 0f, 10f, 0f, 2f, false);
        GraphData data = new GraphData();
        data.addSeries(1);
        for (double x : xs) {
            // Each point lies on the guide curve, at y = x / 2.
            data.addPoint(0, new XYPoint(x, x / 2, true, true));
        }
        graph.graphData = data;
        return graph;
    }

    private static boolean hasColour(BufferedImage img, int rgb, int x0, int x1, int y0, int y1) {
        // The search bounds are clipped to the image, so a window that runs past an edge, such as
        // col + 3 or row + 1, doesn't throw.
        for (int x = Math.max(0, x0); x <= Math.min(img.getWidth() - 1, x1); x++) {
            for (int y = Math.max(0, y0); y <= Math.min(img.getHeight() - 1, y1); y++) {
                // getRGB puts alpha in the top byte, so masking with 0xffffff compares only the
                // colour.
                if ((img.getRGB(x, y) & 0xffffff) == rgb) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void clearingTheCacheWithoutTheAdjustDeltaSettingLeavesDeltasUnadjusted() {
        Chart.clearCache();
        assertFalse(Chart.deltaAdjusted);
    }

    @Test
    public void seriesLengthWhileTheChartFlagIsToggledCountsThePoints() {
        GraphData data = new GraphData();
        data.addSeries(1);
        data.addSeries(1);
        data.addPoint(1, new XYPoint(1, 1));
        data.addPoint(1, new XYPoint(2, 2));
        data.addPoint(1, new XYPoint(3, 3));
        Chart.toggled = true;
        try {
            assertEquals(3, data.getSeriesLength(1));
        } finally {
            Chart.toggled = false;
        }
    }

    @Test
    public void bottomAxisOfASingleValueHoldsThatValue() {
        EmptyGraph graph = new EmptyGraph();
        GraphData data = new GraphData();
        data.addSeries(1);
        data.addPoint(0, new XYPoint(5, 2));
        graph.setGraphData(data);
        AxisScale axis = graph.axisRenderer.axis;
        // With a single value the axis must still span it: min <= 5 <= max.
        assertTrue(axis.min <= 5 && axis.max >= 5);
    }

    @Test
    public void axesPaintedWhileTheChartFlagIsToggledLabelTheAxisStart() {
        EmptyGraph graph = new EmptyGraph();
        GraphData data = new GraphData();
        data.addSeries(1);
        // The two dates are 10^10 ms apart (about 116 days), with values 1 and 6.
        data.addPoint(0, new XYDatePoint(new java.util.Date(1600000000000L), 1, false, false));
        data.addPoint(0, new XYDatePoint(new java.util.Date(1610000000000L), 6, false, false));
        graph.setGraphData(data);
        BufferedImage img = new BufferedImage(600, 600, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.white);
        g.fillRect(0, 0, 600, 600);
        // The plot starts 100 px from the left and ends 100 px above the bottom, which leaves room
        // for value labels to its left and date labels below it.
        Rectangle plot = new Rectangle(100, 0, 440, 500);
        Chart.toggled = true;
        try {
            graph.axisRenderer.paint(g, plot, 12f);
            graph.scaleRenderer.paint(g, plot, 12f);
        } finally {
            Chart.toggled = false;
        }
        // the first date label is centred under the plot's left edge, the first value label beside its bottom
        assertTrue(hasColour(img, 0x000000, 60, 140, 500, 599));
        // Columns 0 to 99 lie left of the plot, and rows 490 to 499 lie just above its bottom edge
        // at 500.
        assertTrue(hasColour(img, 0x000000, 0, 99, 490, 499));
    }

    /** Asserts a black grid line near the given row, just inside the plot's left edge. */
    private static void assertGridLine(BufferedImage img, Rectangle plot, int row) {
        // Columns x + 2 and x + 3 lie just inside the plot, and a tolerance of one row either way
        // allows for rounding of the line's position.
        assertTrue("grid line at row " + row, hasColour(img, 0x000000, plot.x + 2, plot.x + 3, row - 1, row + 1));
    }

    @Test
    public void gridLinesOfAnEmptyGraphLieAtTheLeftAxisValues() {
        EmptyGraph graph = new EmptyGraph();
        GraphData data = new GraphData();
        data.addSeries(1);
        data.addPoint(0, new XYPoint(1, 0));
        data.addPoint(0, new XYPoint(20, 6));
        graph.setGraphData(data);
        BufferedImage img = new BufferedImage(300, 100, BufferedImage.TYPE_INT_RGB);
        Rectangle plot = new Rectangle(0, 0, 300, 100);
        graph.overlayPainter.paint(img.createGraphics(), plot);
        AxisScale axis = graph.scaleRenderer.axis;
        // This is pixels per axis unit, so a value v maps to the row bottom − factor · (v −
        // start), counted up from the bottom edge.
        double factor = plot.height / (axis.max - axis.start);
        // The loop starts one step above axis.start and stops below axis.max, so only the inner
        // grid lines are checked.
        for (double v = axis.start + axis.step; v < axis.max; v += axis.step) {
            assertGridLine(img, plot, plot.y + plot.height - (int) (factor * (v - axis.start)));
        }
    }

    @Test
    public void gridLinesOfAChartLieAtTheLeftAxisValues() throws Exception {
        Graph graph = guideGraph();
        // A maxValue of 9 makes the range 0 to 9, so grid lines are expected at 2, 4, 6 and 8. For
        // example, value 2 falls at row 300 − 2 · 300 / 9 = 234 with integer division.
        graph.maxValue = 9f;
        BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Rectangle plot = new Rectangle(0, 0, 400, 300);
        graph.border.paint(img.createGraphics(), plot);
        for (int v = 2; v < 9; v += 2) {
            assertGridLine(img, plot, plot.y + plot.height - v * plot.height / 9);
        }
    }

    @Test
    public void guideChartMarksEveryPointOfTheSeries() throws Exception {
        Graph graph = guideGraph(2, 5, 8);
        BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Rectangle plot = new Rectangle(0, 0, 400, 300);
        graph.border.paint(img.createGraphics(), plot);
        for (int x = 2; x <= 8; x += 3) {
            // Column x · width / 10 over the range 0 to 10, so x = 2, 5 and 8 give columns 80, 200
            // and 320.
            int col = plot.x + x * plot.width / 10;
            // A red pixel within 3 columns either side, at any height in the plot, counts as that
            // point's marker.
            assertTrue("marker at x=" + x, hasColour(img, 0xff0000, col - 3, col + 3, plot.y, plot.y + plot.height));
        }
    }
}
