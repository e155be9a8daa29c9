/*
 * Draws two stacked summary charts from the report panel's bucket statistics, the upper from
 * weekdayBuckets on eight columns and the lower from rangeBuckets on ten. Each chart is a five-row
 * table of headings, per-bucket counts, mean logs and ten raised to that mean, set above a plot
 * with one marker and a 1.96 standard-error bar per bucket. paint and drawPanel just split an area
 * in two and call drawPlot for each half, which reads the split panel's current mode slot afresh
 * on every call.
 */
package com.miroria.app.audit;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;

import javax.swing.JPanel;

class StatChartPanel extends JPanel
{
    /**
     * Supplies buckets, fonts, formats and stdDevs through reportPanel, and mode.ordinal() picks
     * one of the four SampleStats slots.
     */
    final private AuditSplitPanel splitPanel;

    StatChartPanel(AuditSplitPanel splitPanel)
    {
        super();
        this.splitPanel = splitPanel;
    }

    /**
     * Splits the component height in half with 12 px gaps: a 600 px panel gets the upper chart at
     * y 6 to 294 and the lower at y 312 to 600.
     */
    @Override
    public void paint(Graphics g)
    {
        Graphics2D g2 = (Graphics2D) g;
        Rectangle bounds = new Rectangle(getSize());
        drawPlot(g2, new Rectangle(4, bounds.y + 6, bounds.width, bounds.height / 2 - 12), 0);
        drawPlot(g2, new Rectangle(4, bounds.y + bounds.height / 2 + 12, bounds.width, bounds.height / 2 - 12), 1);
    }

    /**
     * Same split as paint but onto any Graphics2D, taking y, width and height from bounds while x
     * stays at 4.
     */
    void drawPanel(Graphics2D g, Rectangle bounds)
    {
        drawPlot(g, new Rectangle(4, bounds.y + 6, bounds.width, bounds.height / 2 - 12), 0);
        drawPlot(g, new Rectangle(4, bounds.y + bounds.height / 2 + 12, bounds.width, bounds.height / 2 - 12), 1);
    }

    /**
     * loc 0 draws the upper chart and any other value the lower one. When weekdayBuckets is
     * non-empty the table reads indices up to divisions - 2, so the chosen list needs at least 7
     * entries for loc 0 and 9 otherwise.
     */
    private void drawPlot(Graphics2D g, Rectangle bounds, int loc)
    {
        int divisions;
        // Column count including the row-header column; each column is box.width / divisions px by
        // integer division, so leftover pixels fall at the right.
        divisions = loc == 0 ? 8 : 10;
        // Width 0 requests the thinnest line the device can draw; dotStroke is a half-pixel line
        // dashed 4 on, 4 off.
        Stroke thinStroke = new BasicStroke(0.0f);
        Stroke dotStroke = new BasicStroke(.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0f, new float[]{4, 4}, 0);

        // Table rows, 14 px each and 70 px in all, are drawn for both charts only while
        // weekdayBuckets has entries.
        for (int i = 0; splitPanel.reportPanel.weekdayBuckets.size() > 0 && i < 5; i++)
        {
            Rectangle box = new Rectangle(bounds.x + 2, bounds.y + i * 14, bounds.width - 4, 14);

            if (i == 0)
            {
                g.setFont(splitPanel.reportPanel.valueFont);
                g.setColor(Color.black);
                ReportPanel.drawCentered(g, loc == 0 ? labels[3] : labels[0], box);
            }

            if (i == 1)
            {
                g.setFont(splitPanel.reportPanel.valueFont);
                g.setStroke(thinStroke);
                if (loc == 0)
                {
                    // Column 0 is left for row headers: j = 1 to 6 print 8 to 13, and column 7
                    // shows labels[6].
                    for (int j = 1; j < divisions; j++)
                    {
                        int x = box.x + j * (box.width / divisions);
                        Rectangle cell = new Rectangle(x, box.y, box.width / divisions, box.height);
                        g.setColor(Color.gray);
                        g.draw(cell);
                        g.setColor(Color.black);
                        ReportPanel.drawCentered(g, j < 7 ? "" + (j + 7) : labels[6], cell);
                    }
                } else
                {
                    // j = 1 to 8 print (j + 3) * 10, so 40 to 110, and column 9 shows labels[6].
                    for (int j = 1; j < divisions; j++)
                    {
                        int x = box.x + j * (box.width / divisions);
                        Rectangle cell = new Rectangle(x, box.y, box.width / divisions, box.height);
                        g.setColor(Color.gray);
                        g.draw(cell);
                        g.setColor(Color.black);
                        ReportPanel.drawCentered(g, j < 9 ? "" + ((j + 3) * 10) : labels[6], cell);
                    }

                }
            }

            if (i == 2)
            {
                // Column 0 is the borderless row header; each other column j shows bucket j - 1.
                for (int j = 0; j < divisions; j++)
                {
                    int x = box.x + j * (box.width / divisions);
                    Rectangle cell = new Rectangle(x, box.y, box.width / divisions, box.height);
                    if (j > 0)
                    {
                        g.setColor(Color.gray);
                        g.draw(cell);
                    }
                    g.setColor(Color.black);
                    if (j == 0)
                    {
                        g.setFont(splitPanel.reportPanel.valueFont);
                        ReportPanel.drawRightAligned(g, "", cell);
                        continue;
                    }

                    g.setFont(splitPanel.reportPanel.labelFont);
                    SampleStats bucket = (loc == 0 ? splitPanel.reportPanel.weekdayBuckets : splitPanel.reportPanel.rangeBuckets).get(j - 1);
                    ReportPanel.drawCentered(g, "" + bucket.counts[splitPanel.mode.ordinal()], cell);
                }

            }

            if (i == 3)
                for (int j = 0; j < divisions; j++)
                {
                    int x = box.x + j * (box.width / divisions);
                    Rectangle cell = new Rectangle(x, box.y, box.width / divisions, box.height);
                    if (j > 0)
                    {
                        g.setColor(Color.gray);
                        g.draw(cell);
                    }
                    g.setColor(Color.black);
                    if (j == 0)
                    {
                        g.setFont(splitPanel.reportPanel.valueFont);
                        ReportPanel.drawRightAligned(g, labels[5], cell);
                        continue;
                    }

                    g.setFont(splitPanel.reportPanel.labelFont);
                    SampleStats bucket = (loc == 0 ? splitPanel.reportPanel.weekdayBuckets : splitPanel.reportPanel.rangeBuckets).get(j - 1);
                    int n = bucket.counts[splitPanel.mode.ordinal()];
                    // Buckets without samples leave the cell blank, which also avoids dividing by
                    // zero.
                    if (n > 0)
                    {
                        double mean = bucket.logSums[splitPanel.mode.ordinal()] / n;
                        ReportPanel.drawCentered(g, splitPanel.reportPanel.valueFormat.format(mean), cell);
                    }
                }

            if (i == 4)
                for (int j = 0; j < divisions; j++)
                {
                    int x = box.x + j * (box.width / divisions);
                    Rectangle cell = new Rectangle(x, box.y, box.width / divisions, box.height);
                    if (j > 0)
                    {
                        g.setColor(Color.gray);
                        g.draw(cell);
                    }
                    g.setColor(Color.black);
                    if (j == 0)
                    {
                        g.setFont(splitPanel.reportPanel.valueFont);
                        ReportPanel.drawRightAligned(g, labels[4], cell);
                        continue;
                    }

                    g.setFont(splitPanel.reportPanel.labelFont);
                    SampleStats bucket = (loc == 0 ? splitPanel.reportPanel.weekdayBuckets : splitPanel.reportPanel.rangeBuckets).get(j - 1);
                    int n = bucket.counts[splitPanel.mode.ordinal()];
                    if (n > 0)
                    {
                        double logMean = bucket.logSums[splitPanel.mode.ordinal()] / n;
                        // Ten raised to the mean log; a mean of 0.02 prints about 1.047.
                        ReportPanel.drawCentered(g, splitPanel.reportPanel.valueFormat.format(Math.pow(10, logMean)), cell);
                    }
                }

        }

        // The plot frame fills everything below the 70 px table band, even when the table was
        // skipped.
        Rectangle prect = new Rectangle(bounds.x + 2, bounds.y + 14 * 5, bounds.width - 4, bounds.height - 14 * 5);
        g.setColor(Color.white);
        g.fill(prect);
        g.setColor(Color.gray);
        g.draw(prect);

        g.setColor(Color.black);

        {
            // After the -90 degree rotation and the translate, drawing at (0, prect.x + 14) starts
            // the title at the frame's vertical middle, reading bottom to top with its baseline 14
            // px inside the left edge; restoring the saved transform keeps later drawing
            // unrotated.
            AffineTransform transform = g.getTransform();
            g.rotate(-Math.PI / 2);
            g.translate(-prect.y - prect.height / 2, 0);
            g.setFont(splitPanel.reportPanel.valueFont);
            g.drawString(labels[4], 0, prect.x + 14);
            g.setTransform(transform);
        }

        {
            // Centred horizontally with its baseline 6 px above the frame bottom, in the valueFont
            // set above, which setTransform leaves in place.
            String label = loc == 0 ? labels[2] : labels[1];
            FontMetrics fontMetrics = g.getFontMetrics();
            int strWidth = fontMetrics.stringWidth(label);
            g.drawString(label, prect.x + (prect.width - strWidth) / 2, prect.y + prect.height - 6);
        }

        // Margins inside the frame: 50 px left for tick labels, 12 px top, 10 px right and 40 px
        // bottom.
        Rectangle pbounds = new Rectangle(prect.x + 50, prect.y + 12, prect.width - 60, prect.height - 52);
        g.draw(pbounds);

        // Seven ticks for 0.7 to 1.3 in steps of 0.1, with 0.7 at the bottom edge; labels end 4 px
        // left of the plot area and drop 4 px to centre on their tick.
        for (int i = 0; i < 7; i++)
        {
            String label = splitPanel.reportPanel.countFormat.format(0.7 + i / 10.0f);
            FontMetrics fontMetrics = g.getFontMetrics();
            int strWidth = fontMetrics.stringWidth(label);
            g.setColor(Color.black);
            int y = pbounds.y + ((6 - i) * pbounds.height) / 6;
            g.drawString(label, prect.x + 46 - strWidth, y + 4);
            g.setColor(Color.gray);
            g.drawLine(pbounds.x - 2, y, pbounds.x, y);
        }

        // Each twelfth of the height is worth 0.05, so i = 4 to 8 give solid red at 0.90 and 1.10,
        // dotted red at 0.95 and 1.05, and blue at 1.00.
        for (int i = 4; i < 9; i++)
        {
            int y = pbounds.y + ((12 - i) * pbounds.height) / 12;
            g.setColor(i == 6 ? Color.blue : Color.red);
            if (i == 5 || i == 7)
                g.setStroke(dotStroke);
            else
                g.setStroke(thinStroke);
            g.drawLine(pbounds.x, y, pbounds.x + pbounds.width, y);
        }

        // The upper axis labels 8 to 14 over six gaps, the lower 40 to 120 over eight; ticks hang
        // 3 px below the plot area.
        if (loc == 0)
            for (int i = 8; i <= 14; i++)
            {
                String label = "" + i;
                FontMetrics fontMetrics = g.getFontMetrics();
                int strWidth = fontMetrics.stringWidth(label);
                g.setColor(Color.black);
                int x = ((i - 8) * pbounds.width) / 6;
                g.drawString(label, pbounds.x + x - strWidth / 2, pbounds.y + pbounds.height + 14);
                g.drawLine(pbounds.x + x, pbounds.y + pbounds.height, pbounds.x + x, pbounds.y + pbounds.height + 3);
            }
        else
            for (int i = 40; i <= 120; i += 10)
            {
                String label = "" + i;
                FontMetrics fontMetrics = g.getFontMetrics();
                int strWidth = fontMetrics.stringWidth(label);
                g.setColor(Color.black);
                int x = ((i / 10 - 4) * pbounds.width) / 8;
                g.drawString(label, pbounds.x + x - strWidth / 2, pbounds.y + pbounds.height + 14);
                g.drawLine(pbounds.x + x, pbounds.y + pbounds.height, pbounds.x + x, pbounds.y + pbounds.height + 3);
            }

        // Runs only while weekdayBuckets is non-empty; the break caps it at divisions - 2 buckets,
        // six for the upper chart and eight for the lower.
        for (int i = 0; splitPanel.reportPanel.weekdayBuckets.size() > 0; i++)
        {
            if (i >= divisions - 2)
                break;
            SampleStats bucket = (loc == 0 ? splitPanel.reportPanel.weekdayBuckets : splitPanel.reportPanel.rangeBuckets).get(i);
            int n = bucket.counts[splitPanel.mode.ordinal()];
            if (n > 0)
            {
                int x;
                double mean = bucket.sums[splitPanel.mode.ordinal()] / n;
                double logMean = bucket.logSums[splitPanel.mode.ordinal()] / n;
                double yval = Math.pow(10, logMean);
                g.setColor(Color.black);
                if (loc == 0)
                {
                    // mean / 7 lands on the 8-to-14 axis: a mean of 70 gives 10, two steps of
                    // pbounds.width / 6 right of the left edge.
                    x = (int) (pbounds.x + (mean / 7 - 8) * (pbounds.width / 6));
                    // yval is clamped to 0.7..1.3 with 1.3 at the top; yval 1.0 gives 0.3 × height
                    // / 0.6, the middle, on the blue line. The 5 px square is centred on (x, y).
                    int y = (int) (pbounds.y + ((1.3 - ((yval < 0.7) ? 0.7 : ((yval > 1.3) ? 1.3 : yval))) * pbounds.height) / .6);
                    g.fillRect(x - 2, y - 2, 5, 5);
                } else
                {
                    // mean / 10 lands on the 40-to-120 axis: a mean of 60 sits two steps of
                    // pbounds.width / 8 right of the left edge.
                    x = (int) (pbounds.x + (mean / 10 - 4) * (pbounds.width / 8));
                    int y = (int) (pbounds.y + ((1.3 - ((yval < 0.7) ? 0.7 : ((yval > 1.3) ? 1.3 : yval))) * pbounds.height) / .6);
                    g.fillRect(x - 2, y - 2, 5, 5);
                }

                double yvl = 0;
                double yvu = 0;
                // The bar spans ten raised to the log mean ± 1.96 × stdDevs[mode] / √n; stdDev
                // 0.05, n 4 and log mean 0 give ±0.049, so about 0.893 to 1.119.
                if (n > 1)
                {
                    double sem = 1.96 * splitPanel.reportPanel.stdDevs[splitPanel.mode.ordinal()] / Math.sqrt(n);
                    double vl = bucket.logSums[splitPanel.mode.ordinal()] / n - sem;
                    double vu = bucket.logSums[splitPanel.mode.ordinal()] / n + sem;
                    yvl = Math.pow(10, vl);
                    yvu = Math.pow(10, vu);
                }

                // A single sample leaves both ends at 0, so no bar is drawn.
                if (yvl > 0 && yvu > 0)
                {
                    if (yvl < 0.7) yvl = 0.7;
                    if (yvu < 0.7) yvu = 0.7;
                    if (yvl > 1.3) yvl = 1.3;
                    if (yvu > 1.3) yvu = 1.3;
                    g.setStroke(thinStroke);
                    int y1 = (int) (pbounds.y + ((1.3 - yvl) * pbounds.height) / .6);
                    int y2 = (int) (pbounds.y + ((1.3 - yvu) * pbounds.height) / .6);
                    g.drawLine(x, y1, x, y2);
                }
            }
        }

    }

    /**
     * Used as: 0 and 3 table titles, 1 and 2 x-axis titles, 4 the y-axis title and fifth-row
     * header, 5 the fourth-row header, 6 the last column heading.
     */
    private static final String[] labels =
            {
                    decode(""),
                    decode(""),
                    decode(""),
                    decode(""),
                    decode(""),
                    decode(""),
                    decode(""),
            };

    // XORs each character with a repeating five-value key
    private static String decode(String s)
    {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 22;
                    break;
                case 1:
                    key = 45;
                    break;
                case 2:
                    key = 97;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 29;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
