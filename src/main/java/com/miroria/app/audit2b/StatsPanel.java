/*
 * Paints up to five stacked statistics tables, one for each bin list of the shared ImageCanvas
 * (nBins, pairBins, tripleBins, quadBins, quintBins). paint passes the panel bounds to drawRows,
 * which splits the height into blocks and calls drawRow with each index. drawRow picks the list,
 * title and column headers for that index, then draws a title line, a header line and three value
 * lines. Each value cell looks up the AnalyteStats stored under this panel's component name, so
 * the name given to the constructor is the lookup key. AuditFrame.singlePass stops every loop
 * after its first pass.
 */
package com.miroria.app.audit2b;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.JPanel;

class StatsPanel extends JPanel
{
    /**
     * Sixteen decoded strings, read by fixed index in drawRow for titles, column headers and row
     * captions.
     */
    private static final String[] labels;

    // The labels are stored XOR-encoded and decoded once when the class is loaded.
    static
    {
        final String[] encoded = new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        labels = new String[encoded.length];
        for (int k = 0; k < encoded.length; k++)
        {
            labels[k] = decode(encoded[k]);
        }
    }

    /**
     * Each character is XORed with one of five keys chosen by its position modulo 5, so the key
     * sequence repeats every five characters. The result is interned, so equal labels share one
     * String instance.
     */
    private static String decode(final String s)
    {
        final char[] chars = s.toCharArray();
        for (int k = 0; k < chars.length; k++)
        {
            int key;
            switch (k % 5)
            {
                case 0:
                    key = 120;
                    break;
                case 1:
                    key = 34;
                    break;
                case 2:
                    key = 41;
                    break;
                case 3:
                    key = 87;
                    break;
                default:
                    key = 116;
                    break;
            }
            chars[k] = (char) (chars[k] ^ key);
        }
        return new String(chars).intern();
    }

   /**
    * Supplies the bin lists, the fonts and the number format that drawRow reads on every paint.
    */
   ImageCanvas chart;

    /**
     * The name set here is the key used to fetch this panel's AnalyteStats from each bin's
     * NamedValueTable.
     */
    StatsPanel(final ImageCanvas received, final String s)
    {
        this.chart = received;
        this.setName(s);
    }

    @Override
    public void paint(final Graphics graphics)
    {
        // The superclass paints the background first, so the tables drawn next sit on top of it.
        super.paint(graphics);
        this.drawRows((Graphics2D) graphics, new Rectangle(0, 0, this.getWidth(), this.getHeight()));
    }

    private void drawRows(final Graphics2D graphics2D, final Rectangle rectangle)
    {
        // When this flag is set, only the first block (index 0) is drawn.
        final boolean t = AuditFrame.singlePass;
        int i = 0;
        while (i < 5)
        {
            // Each block is one sixth of the panel height tall and starts 32 px down, with a 5 px
            // gap between blocks; for a height of 600 that gives blocks 100 px tall starting at y
            // = 32, 137, 242, 347 and 452.
            this.drawRow(graphics2D, new Rectangle(rectangle.x, rectangle.y + 32 + i * (rectangle.height / 6 + 5), rectangle.width, rectangle.height / 6), i);
            ++i;
            if (t)
            {
                break;
            }
        }
    }

    /**
     * n must be 0 to 4, since list is assigned only for those values and is read without a check
     * further down.
     */
    private void drawRow(final Graphics2D graphics2D, final Rectangle rectangle, final int n)
    {
        final boolean t = AuditFrame.singlePass;
        final BasicStroke basicStroke = new BasicStroke(0.0f);
        final float[] dash = new float[]{4.0f, 4.0f};
        final BasicStroke basicStroke2 = new BasicStroke(0.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0f, dash, 0.0f);
        ArrayList list = null;
        String preString = "";

        // Default column headers, used when n is 1, 3 or 4; n 0 and 2 replace them below.
        String[] array = new String[]{labels[0], labels[15]};
        if (n == 0)
        {
            list = this.chart.nBins;
            preString = labels[5];
            array = new String[]{labels[6], labels[1], labels[10], labels[9], labels[3]};
        }

        if (n == 1)
        {
            list = this.chart.pairBins;
            preString = labels[2];
        }
        if (n == 2)
        {
            list = this.chart.tripleBins;
            preString = labels[8];
            array = new String[]{"", labels[4]};
        }
        if (n == 3)
        {
            list = this.chart.quadBins;
            preString = labels[14];
        }
        if (n == 4)
        {
            list = this.chart.quintBins;
            preString = labels[7];
        }

        // One caption column plus one column per bin.
        final int n4 = list.size() + 1;
        // min is the caption column width and min2 the width of each bin column, capped at 60 and
        // 80 px; at width 404 with 4 bins, 400 / 5 = 80 gives min = 60 and min2 = 80.
        final int min = Math.min((rectangle.width - 4) / n4, 60);
        final int min2 = Math.min((rectangle.width - 4) / n4, 80);
        int n7 = 0;

        // Draws five 14 px lines (title, headers, counts and two value rows), and draws nothing
        // while mainBins is empty.
        while (this.chart.mainBins.size() > 0 && n7 < 5)
        {
            final Rectangle rect2 = new Rectangle(rectangle.x + 2, rectangle.y + n7 * 14, rectangle.width - 4, 14);

            // title row
            if (n7 == 0)
            {
                graphics2D.setFont(this.chart.boldFont);
                graphics2D.setColor(Color.black);
                graphics2D.drawString(preString, rect2.x + min, rect2.y + 10);
            }

            // column header row
            if (n7 == 1)
            {
                graphics2D.setFont(this.chart.boldFont);
                graphics2D.setStroke(basicStroke);
                int n8 = 0;
                // One header cell per bin; the caption column gets no header.
                int limit2 = n4 - 1;
                while (n8 < limit2)
                {
                    final Rectangle rectangle8 = new Rectangle(rect2.x + min + n8 * min2, rect2.y, min2, rect2.height);
                    graphics2D.setColor(Color.gray);
                    graphics2D.draw(rectangle8);

                    String string8;
                    // The last bin column always shows labels[12], and the others take array
                    // entries in order, so array needs at least list.size() - 1 entries.
                    if (n8 < n4 - 2) {
                        string8 = array[n8];
                    }
                    else {
                        string8 = labels[12];
                    }
                    graphics2D.setColor(Color.black);

                    ImageCanvas.drawCentered(graphics2D, string8, rectangle8);

                    ++n8;
                    if (t) {
                        break;
                    }
                }
            }

            // counts row
            if (n7 == 2)
            {
                int n9 = 0;
                while (n9 < n4)
                {
                    // Cell 0 is the caption column at the left edge, and cell k sits min + (k - 1)
                    // * min2 to the right of it, so with min 60 and min2 80 the second bin cell
                    // starts 140 px in.
                    Rectangle rectangle9 = new Rectangle(rect2.x + min + (n9 - 1) * min2, rect2.y, min2, rect2.height);
                    if (n9 == 0)
                    {
                        rectangle9 = new Rectangle(rect2.x, rect2.y, min, rect2.height);
                    }

                    if (n9 > 0) {
                        graphics2D.setColor(Color.gray);
                        graphics2D.draw(rectangle9);
                    }
                    graphics2D.setColor(Color.black);

                    if (n9 == 0) {
                        graphics2D.setFont(this.chart.boldFont);
                        ImageCanvas.drawRightAligned(graphics2D, "", rectangle9);
                    }
                    else {
                        graphics2D.setFont(this.chart.labelFont);
                        // Cell n9 shows bin n9 - 1; when that bin holds no stats for this panel's
                        // name, the cell stays blank apart from its border.
                        final AnalyteStats integerStats = ((NamedValueTable) list.get(n9 - 1)).get(this.getName());
                        if (integerStats != null) {
                            ImageCanvas.drawCentered(graphics2D, "" + integerStats.sampleSize, rectangle9);
                        }
                    }
                    ++n9;
                    if (t) {
                        break;
                    }
                }
            }

            // mean row
            if (n7 == 3)
            {
                int n9 = 0;
                while (n9 < n4)
                {
                    Rectangle rectangle9 = new Rectangle(rect2.x + min + (n9 - 1) * min2, rect2.y, min2, rect2.height);
                    if (n9 == 0)
                    {
                        rectangle9 = new Rectangle(rect2.x, rect2.y, min, rect2.height);
                    }

                    if (n9 > 0) {
                        graphics2D.setColor(Color.gray);
                        graphics2D.draw(rectangle9);
                    }
                    graphics2D.setColor(Color.black);

                    if (n9 == 0) {
                        graphics2D.setFont(this.chart.boldFont);
                        ImageCanvas.drawRightAligned(graphics2D, labels[11], rectangle9);
                    }
                    else {
                        graphics2D.setFont(this.chart.labelFont);
                        final AnalyteStats integerStats = ((NamedValueTable) list.get(n9 - 1)).get(this.getName());
                        if (integerStats != null) {
                            final int count = integerStats.sampleSize;
                            // A zero sample size would divide by zero, so those cells are left
                            // empty.
                            if (count > 0) {
                                // Shows the stored stdDev divided by the sample size; stdDev 12.5
                                // over 5 samples prints 2.5 in valueFormat.
                                final double n10 = integerStats.stdDev / count;
                                ImageCanvas.drawCentered(graphics2D, this.chart.valueFormat.format(n10), rectangle9);
                            }
                        }
                    }
                    ++n9;
                    if (t) {
                        break;
                    }
                }
            }

            // geometric mean row
            if (n7 == 4)
            {
                int n9 = 0;
                while (n9 < n4)
                {
                    Rectangle rectangle9 = new Rectangle(rect2.x + min + (n9 - 1) * min2, rect2.y, min2, rect2.height);
                    if (n9 == 0)
                    {
                        rectangle9 = new Rectangle(rect2.x, rect2.y, min, rect2.height);
                    }

                    if (n9 > 0) {
                        graphics2D.setColor(Color.gray);
                        graphics2D.draw(rectangle9);
                    }
                    graphics2D.setColor(Color.black);

                    if (n9 == 0) {
                        graphics2D.setFont(this.chart.boldFont);
                        ImageCanvas.drawRightAligned(graphics2D, labels[13], rectangle9);
                    }
                    else {
                        graphics2D.setFont(this.chart.labelFont);
                        final AnalyteStats integerStats = ((NamedValueTable) list.get(n9 - 1)).get(this.getName());
                        if (integerStats != null) {
                            final int count = integerStats.sampleSize;
                            if (count > 0) {
                                final double n10 = integerStats.stdDev / count;
                                // Raises 10 to the same stdDev / sampleSize quotient, so a
                                // quotient of 2.5 prints about 316.23.
                                final double tenPower = Math.pow(10.0, n10);
                                ImageCanvas.drawCentered(graphics2D, this.chart.valueFormat.format(tenPower), rectangle9);
                            }
                        }
                    }
                    ++n9;
                    if (t) {
                        break;
                    }
                }
            }

            ++n7;
            // With singlePass set, only the title line is drawn before the method returns.
            if (t) {
                return;
            }
        }
    }
}
