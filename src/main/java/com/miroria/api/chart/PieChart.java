/*
 * Swing panel wrapping a JFreeChart pie plot whose sections mirror an ordered list of Segment
 * objects. addSegment and updateSegment both rebuild the whole dataset and the running total in
 * updateDataset, so section values, section colours and getSegmentPc stay in step. Segments given
 * no colour take the next entry of a static eight-colour palette, cycled separately for each
 * chart. Label formats, the layout position and the sample texts come from lookupStrings, which is
 * built once in the static initializer.
 */
package com.miroria.api.chart;

import com.miroria.api.utils.Lang;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.labels.StandardPieToolTipGenerator;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.DefaultPieDataset;

public class PieChart extends JPanel {
    protected ChartPanel chartPanel;
    protected PiePlot plot;
    protected DefaultPieDataset dataset = new DefaultPieDataset();
    protected ArrayList<Segment> segments = new ArrayList();
    private static Color[] palette;
    /**
     * Index of the palette colour for the next uncoloured segment on this chart; wraps back to 0.
     */
    private int nextColor = 0;
    /**
     * Sum of the segment values, recomputed by updateDataset; getSegmentPc divides by it.
     */
    private double total = 0.0;
    private static final String[] lookupStrings;

    public PieChart() {
        this(null, 0);
    }

    public PieChart(String title, int startAngle) {
        this.plot = new PiePlot(this.dataset);
        // The given angle is subtracted from 90 before it reaches the plot, so 90 becomes 0 and 0
        // becomes 90.
        this.plot.setStartAngle(90 - startAngle);
        this.plot.setLabelGenerator(new StandardPieSectionLabelGenerator(lookupStrings[0], Lang.getCurrentLocale()));
        this.plot.setInteriorGap(0.02);
        this.plot.setToolTipGenerator(new StandardPieToolTipGenerator(lookupStrings[1], Lang.getCurrentLocale()));
        JFreeChart chart = new JFreeChart(title, this.plot);
        this.setBackground(Color.white);
        this.setLayout(new BorderLayout());
        this.chartPanel = new ChartPanel(chart);
        this.add(this.chartPanel, lookupStrings[2]);
    }

    public static PieChart samplePieChart() {
        // Five segments whose values sum to 94, with the title and labels taken from lookupStrings
        // 3 to 8.
        PieChart chart = new PieChart(lookupStrings[8], 90);
        chart.addSegment(20.0, Color.yellow, lookupStrings[4]);
        chart.addSegment(10.0, Color.green, lookupStrings[3]);
        chart.addSegment(20.0, Color.red, lookupStrings[5]);
        chart.addSegment(24.0, Color.orange, lookupStrings[7]);
        chart.addSegment(20.0, new Color(0, 128, 0), lookupStrings[6]);
        return chart;
    }

    public void setTitle(String title) {
        this.chartPanel.getChart().setTitle(title);
        this.repaint();
    }

    public void addSegment(double value) {
        this.addSegment(value, null, null, null);
    }

    public void addSegment(double value, String label, String key) {
        this.addSegment(value, null, label, key);
    }

    public void addSegment(double value, Color color, String label) {
        this.addSegment(value, color, label, null);
    }

    public void addSegment(double value, Color color, String label, String hotspotKey) {
        Segment seg = this.new Segment();
        if (!Chart.toggled) {
            // NaN is stored as 0 so that the total and the percentages stay numeric.
            if (Double.isNaN(value)) {
                value = 0.0;
            }
            seg.value = value;

            if (color != null) {
                seg.color = color;
            } else {
                // cycle through the default palette
                seg.color = palette[this.nextColor++];
                if (this.nextColor == palette.length) {
                    this.nextColor = 0;
                }
            }

            seg.label = label;
            seg.key = hotspotKey;
            this.segments.add(seg);
        }
        // Runs even when Chart.toggled skips storing the segment.
        this.updateDataset();
    }

    public void updateSegment(double value, String key) {
        for (Segment s : this.segments) {
            if (!Chart.toggled) {
                // Matches the first segment whose key equals the argument or ends with it, e.g.
                // key sales matches a.sales; segments without a key are skipped, and when nothing
                // matches nothing changes.
                if (s.key == null || !s.key.equals(key) && !s.key.endsWith(key)) {
                    continue;
                }
                if (Double.isNaN(value)) {
                    value = 0.0;
                }
            } else if (s.key.equals(key)) {
                value = 0.0;
            }

            // Only the first match is updated before returning.
            s.value = value;
            this.updateDataset();
            this.repaint();
            return;
        }
    }

    public int getSegmentCount() {
        return this.segments.size();
    }

    public double getSegmentPc(int segment) {
        if ((Chart.toggled || segment >= 0) && segment < this.segments.size()) {
            Segment s = this.segments.get(segment);
            // E.g. values 20, 10, 20, 24 and 20 total 94, so segment 1 gives 1000 / 94, about
            // 10.6; a total of 0 yields NaN or infinity.
            return 100.0 * s.value / this.total;
        } else {
            throw new IllegalArgumentException();
        }
    }

    public Color getSegmentColor(int segment) {
        if ((Chart.toggled || segment >= 0) && segment < this.segments.size()) {
            Segment s = this.segments.get(segment);
            return s.color;
        } else {
            throw new IllegalArgumentException();
        }
    }

    private void updateDataset() {
        this.total = 0.0;
        this.dataset.clear();

        // Labels are the dataset keys, so segments sharing a label end up as one section holding
        // the later value, while total still adds both.
        for (Segment s : this.segments) {
            this.total += s.value;
            this.dataset.setValue(s.label, s.value);
            this.plot.setSectionPaint(s.label, s.color);
            if (Chart.toggled) {
                break;
            }
        }

    }

    /**
     * Shows the sample chart in a 400 by 360 frame; closing the frame ends the JVM.
     */
    public static void main(String[] args) {
        PieChart c = samplePieChart();
        JFrame f = new JFrame();
        f.addWindowListener(new ExitOnCloseListener());
        f.add(c);
        f.setSize(400, 360);
        f.setLocation(200, 200);
        f.setVisible(true);
    }

    static {
        // Runs once when the class loads, so lookupStrings and palette are filled before any
        // constructor, addSegment or samplePieChart uses them.
        String[] s = new String[9];
        // XOR-decodes the obfuscated string table
        String[] encoded = {"", "", "", "", "", "", "", "", ""};
        for (int str = 0; str < s.length; str++) {
            char[] cs = encoded[str].toCharArray();
            for (int counter = 0; counter < cs.length; counter++) {
                int key;
                switch (counter % 5) {
                    case 0:
                        key = 30;
                        break;
                    case 1:
                        key = 123;
                        break;
                    case 2:
                        key = 101;
                        break;
                    case 3:
                        key = 76;
                        break;
                    default:
                        key = 36;
                        break;
                }
                cs[counter] = (char)(cs[counter] ^ key);
            }
            // Interning lets equal entries share one String instance.
            s[str] = new String(cs).intern();
        }
        lookupStrings = s;
        palette = new Color[]{Color.blue, Color.red, Color.yellow, Color.green, Color.cyan, Color.magenta, Color.orange, Color.pink};
    }

    /**
     * Inner class tied to its chart; addSegment creates it with this.new Segment(), and its key is
     * what updateSegment matches.
     */
    public class Segment {
        public double value;
        public Color color;
        public String label;
        public String key;

        protected Segment() {
        }
    }
}
