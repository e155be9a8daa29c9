package com.miroria.api.chart;

import com.miroria.api.calculator.Calculator;
import com.miroria.api.data.Dictionary;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.FontFactory;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * Graph widget used to show a data chart on the screen.  The title,
 * axes, data and legend are sized to fit the size of the window.
 */
public class Graph extends JComponent {

    /**
     * Creates a new widget.
     */
    public Graph() {

        // initialize the component
        setDoubleBuffered(false);
        setOpaque(false);
        setFocusable(false);
        setLayout(null);  // manual layout only
        setSize(100, 100);
    }

    /**
     * Sets up the displays for this chart.
     * @param chart chart setup for this graph
     * @param calculator current state of calculator
     */
    public void setChart(Chart chart, Calculator calculator) {
        this.chart = chart;
        this.calculator = calculator;

        // start with the chart's max y value
        maxValue = this.chart.maxY;

        // set up labels
        String whichX = chart.xLabel;
        int xUnit;
        if (whichX != null) {
            if (chart.xLabel.equalsIgnoreCase(strings[0])) {
                logScale = true;
            }
            whichX = this.chart.xFormat;
            xUnit = Dictionary.getChartDNA(whichX);
        } else {
            whichX = this.chart.xFormat;
            xUnit = Dictionary.getChartDNA(whichX);
        }

        // if we found a unit id, then use that as the title
        if (xUnit > 0) this.chart.titleId = xUnit;

        // set up labels for the graph
        titleLabel = new GraphTextLabel(this, this.chart.titleId);
        xAxisLabel = new WrappedText(this, this.chart.reference);
        yAxisLabel = new GraphTextLabel(this, this.chart.precision, 5);
        yAxis = new VerticalTextLabel(this, this.chart.order);
        
        // configure axes
        grid = new LinearAxis(this, this.chart.xMin, this.chart.xMax, this.chart.labelY, this.chart.labelSize);
        cursor = new LogAxis(this, this.chart.minY, this.chart.maxY, this.chart.labelOffset, this.chart.lineWidth, logScale);
    }

    /**
     * Updates the calculator for this graph widget.
     * @param calculator an interactive calculator/graph widget
     */
    public void setCalculator(Calculator calculator) {
        this.calculator = calculator;
    }

    /**
     * Gets the chart represented by this graph widget.
     * @return chart metadata
     */
    public Chart getChart() {
        return chart;
    }

    /**
     * Specifies whether or not the reference should be shown on
     * the graph.
     * @param show true shows reference, false hides it
     */
    public void setShowReference(boolean show) {
        showReference = show;
    }

    /**
     * Installs line data into this graph.
     * @param data series of points to show
     */
    public void setGraphData(GraphData data) {
        if (chart == null) return;

        graphData = data;

        // check the range of y values
        maxValue = chart.maxY;
        for(int e=0; e < graphData.getSeriesCount(); e++) {
            for (int p = 0; p < graphData.getSeriesLength(e); p++) {
                XYPoint pt = graphData.getPoint(e, p);
                while (pt.getMaxY() > maxValue) {
                    maxValue += chart.labelX;
                }
            }
        }

        // adjust the y-axis to the largest value
        cursor.adjust(maxValue);

        // if there is more than one series, add a caption
        if (graphData.getSeriesCount() > 1
                && chart.xUnit.equalsIgnoreCase(strings[2])
                && !chart.type.equals(strings[1])) {
            if (caption == null || !caption.text.equals(Chart.getResource().getString(strings[2]))) {
                caption = new LegendEntry(this, Chart.getResource().getString(strings[2]));
            }
        }
    }

    /**
     * Computes the base-10 log of a specified number.
     * @param x number to compute log of
     * @return log value
     */
   double log10(double x) {
        return Math.log(x) / Math.log(10);
    }

    /**
     * Updates the size and position of this component.  This is a
     * JComponent function that is invoked when the container window
     * is resized.
     * @param w new width
     * @param h new height
     */
    @Override
    public void setSize(int w, int h) {
        Dimension size = getPreferredSize();

        // if a preferred size was set, limit a wide width to it
        if (size.width > 0 && size.height > 0) {
            if (w > size.width && w > 800) w = size.width;
        }
        super.setSize(w,h);
    }

    /**
     * Lays out child components (labels) inside this graph.
     * The labels are scaled based on the size of this graph.
     */
    @Override
    public void doLayout() {
        padding = (float) (getWidth() + getHeight()) / 120 + 6;
        titleLabel.setSize(padding + 2);
        if (showReference) xAxisLabel.setSize(padding - 3);
        if (caption != null) caption.setSize(padding - 3);
        yAxisLabel.setSize(padding - 1);
        yAxis.setSize(padding - 1);
    }

    /**
     * Updates this component.  This is a Swing callback function
     * of the JComponent class.
     * @param g Graphics object describing the graphics context
     */
    @Override
    public void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        Rectangle bounds = getBounds();

        // when printing, fill the background with white
        if (printing) {
            g2d.setColor(Color.white);
            g2d.fillRect(0, 0, bounds.width, bounds.height);
        }

        // measure the caption or reference at the bottom
        int captionY = 0, captionH = 0;
        if (caption != null) {
            captionH = caption.getHeight(g2d);
            captionY = bounds.height - captionH;
        } else if (showReference) {
            captionH = xAxisLabel.getHeight(g2d, bounds.width);
            captionY = bounds.height - captionH;
        }

        // paint the title label
        int y = titleLabel.paint(g2d, bounds);
        Rectangle rem = new Rectangle(0, y, bounds.width, bounds.height - y - captionH);

        // paint the left-side y-axis title
        int x = yAxis.paint(g2d, rem);
        rem.x = x;
        rem.width -= x;

        // paint the bottom x-axis title
        y = yAxisLabel.paint(g2d, rem);
        rem.height -= y;

        // paint the plot area in the center
        border.paint(g2d, rem);
        if (captionH <= 0) return;

        // paint the caption at the bottom
        if (caption != null) {
            caption.paint(g2d, new Rectangle(0, captionY, bounds.width, captionH));
        } else {
            xAxisLabel.paint(g2d, new Rectangle(0, captionY, bounds.width, captionH));
        }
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

    /** chart setup shown by this graph */
    protected Chart chart;

    protected Calculator calculator;

    /** label used for top area */
    protected GraphTextLabel titleLabel;

    /** reference text shown below the graph */
    protected WrappedText xAxisLabel;

    /** label used for bottom area */
    protected GraphTextLabel yAxisLabel;

    /** label used as legend along y-axis */
    protected VerticalTextLabel yAxis;

    /** scale along x-axis */
    protected LinearAxis grid;

    /** caption shown below the graph */
    protected LegendEntry caption;

    /** scale along y-axis */
    protected LogAxis cursor;

    /** painter for the plot area */
    protected GraphPlotPainter border = new GraphPlotPainter(this);

    /** max value along y-axis */
    protected float maxValue;

    protected boolean logScale;
    
    protected GraphData graphData;
    
    /** true if the reference is shown below the graph */
    protected boolean showReference = true;

    /** font used by this graph */
    protected static Font tickFont;

    /** true if graph is being printed */
    protected boolean printing;

    /** light color of the scheme */
    Color borderColor = AProperties.getSchemeLight();

    /** base size for the labels */
    float padding = 10f;

    private static final String[] strings;

    static {
        String[] decoded = new String[3];
        int index = 0;
        String encoded = "";
        int next = -1;
        decode:
        for (;;) {
            // xor each character with a repeating five-value key
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            while (length > pos) {
                int key;
                switch (pos % 5) {
                case 0:
                    key = 127;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 10;
                    break;
                case 3:
                    key = 104;
                    break;
                default:
                    key = 127;
                    break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            }
            String value = new String(chars).intern();
            switch (next) {
                case 0:
                    decoded[index] = value;
                    index = 2;
                    encoded = "";
                    next = 1;
                    break;
                case 1:
                    decoded[index] = value;
                    break decode;
                default:
                    decoded[index] = value;
                    index = 1;
                    encoded = "";
                    next = 0;
                    break;
            }
        }
        strings = decoded;
        tickFont = FontFactory.getFont(false, 0, 10);
    }
}
