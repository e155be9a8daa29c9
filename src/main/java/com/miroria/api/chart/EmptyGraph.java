package com.miroria.api.chart;

import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.FontFactory;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * Graph widget used to show an empty set of axes.
 */
public class EmptyGraph extends JComponent {

    /**
     * Creates a new widget.
     */
    public EmptyGraph() {

        // initialize the component
        setDoubleBuffered(false);
        setOpaque(false);
        setFocusable(false);
        setLayout(null);  // manual layout only
        setSize(100, 100);
    }

    /**
     * Turns on the displays for this chart.
     * @param title title for this chart
     * @param legendY text for legend along Y axis
     */
    public void setParameters(String title, String legendY) {
        labelTop = new TextLabel(this, title);
        labelBottom = new TextLabel(this, " ", 5);
        legend = new VerticalLabel(this, legendY);
    }

    /**
     * Installs line data into this graph.
     * @param data series of points to show
     */
    public void setGraphData(GraphData data) {
        graphData = data;

        // check the range of x/y values
        double xMin = Double.MAX_VALUE;
        double xMax = 0;
        double yMin = Double.MAX_VALUE;
        double yMax = 0;
        boolean dateMode = false;
        int e = 0;
        while (e < graphData.getSeriesCount()) {
            for (int p = 0; p < graphData.getSeriesLength(e); p++) {
                XYPoint pt = graphData.getPoint(e, p);
                if (!dateMode && pt instanceof XYDatePoint) {
                    dateMode = true;
                }

                xMin = Math.min(xMin, pt.getX());
                xMax = Math.max(xMax, pt.getX());
                yMin = Math.min(yMin, (float) pt.getY());
                yMax = Math.max(yMax, (float) pt.getY());
            }
            e++;
        }

        // build the axis scales
            axisRenderer = new BottomAxisPainter(this, (dateMode)
                    ? new DateScale(this, xMin, xMax, xMin)
                    : new FractionScale(this, xMin, xMax, xMin));
            scaleRenderer = new LeftAxisPainter(this,
                    new NumericScale(this, yMin, yMax, yMin));
    }

    /**
     * Lays out child components (labels) inside this graph.
     * The labels are scaled based on the size of this graph.
     */
    @Override
    public void doLayout() {
        padding = (float) (getWidth() + getHeight()) / 120 + 6;
        labelTop.setSize(padding + 2);
        labelBottom.setSize(padding - 1);
        legend.setSize(padding - 1);
    }

    /**
     * Updates this component.  This is a Swing callback function
     * of the JComponent class.
     * @param g Graphics object describing the graphics context
     */
    @Override
    public void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        Rectangle bounds = getBounds();

        // when printing, fill the background with white
        int y0 = 0;
        if (printing) {
            g2d.setColor(Color.white);
            g2d.fillRect(0, 0, bounds.width, bounds.height);
            y0 = 0;
        }

        // paint the title label
        int y = labelTop.paint(g2d, bounds);
        Rectangle rem = new Rectangle(0, y, bounds.width, bounds.height - y - y0);

        // paint the left-side y-axis title
        int x = legend.paint(g2d, rem);
        rem.x = x;
        rem.width -= x;

        // paint the bottom x-axis title
        y = labelBottom.paint(g2d, rem);
        rem.height -= y;

        // paint the plot area in the center
        overlayPainter.paint(g2d, rem);
    }

    /**
     * Prints this graph on a white background.
     * @param g graphics context
     */
    @Override
    public void printComponent(Graphics g) {
        printing = true;
        try {
            paintComponent(g);
        } finally {
            printing = false;
        }
    }

    /**
     * Fills a specified rectangle with a gradient that vertically
     * shades from a given color to a lighter version of it.
     * @param g2d graphics context
     * @param rect rectangle to fill
     * @param color color to use as starting point of gradient
     */
    protected static void fillGradient(Graphics2D g2d, Rectangle rect, Color color) {
        try {
            // calculate second color for the gradient
            int secondR = Math.min(color.getRed()+80,255);
            int secondG = Math.min(color.getGreen()+80,255);
            int secondB = Math.min(color.getBlue()+80,255);

            // create a gradient rectangle, shading from the color to the lighter color
            GradientPaint gradient = new GradientPaint(rect.x, rect.y, color,rect.x, rect.y + rect.height, new Color( secondR,secondG,secondB));

            // fill in the background of the rectangle
            Paint prev = g2d.getPaint();
            g2d.setPaint(gradient);
            g2d.fillRect(rect.x, rect.y, rect.width, rect.height);
            g2d.setPaint(prev);
        } catch (Exception exc) {
            // ignore any exceptions
        }
    }

    /** label used for top area */
    protected TextLabel labelTop;

    /** label used for bottom area */
    protected TextLabel labelBottom;

    /** label used as legend along y-axis */
    protected VerticalLabel legend;

    /** list of points in this chart */
    protected GraphData graphData;

    /** scale along x-axis */
    protected BottomAxisPainter axisRenderer;

    /** scale along y-axis */
    protected LeftAxisPainter scaleRenderer;

    /** painter for the plot area */
    protected PlotPainter overlayPainter = new PlotPainter(this);

    /** light color of the scheme */
    Color borderColor = AProperties.getSchemeLight();

    /** base size for the labels */
    float padding = 10f;

    /** font used by this graph */
    protected static Font tickFont =
            FontFactory.getFont(false, 10, 0);

    /** true if graph is being printed */
    protected boolean printing;
}
