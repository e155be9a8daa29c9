/*
 * Draws two stacked charts for one analyte, identified by the component name, from per-bin
 * statistics read from the owning ImageCanvas at each repaint. paint splits the panel into halves
 * and calls paintChart once for mainBins (mode 0) and once for phBins (mode 1). Each chart is a
 * five-row summary table above a plot of back-transformed values against a 0.7–1.3 ratio axis,
 * with 95% interval bars. Nothing is cached here, so the owner's lists and maps must be filled
 * before painting and must be long enough for the column count.
 */
package com.miroria.app.audit2b;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import javax.swing.JPanel;

class ChartPanel3
extends JPanel {
    /**
     * Seven labels, indexed 0 to 6, used as chart titles, axis captions and table header cells;
     * shared by every instance and decoded once when the class loads.
     */
    private static final String[] labels;
    /**
     * Source of the bin lists, fonts, number formats and per-analyte spread values; read again on
     * every paint, so the panel shows whatever the owner holds at that moment.
     */
    private final ImageCanvas owner;

    static {
        // The labels are stored XOR-encoded and decoded once here
        String[] stringArray = new String[]{"", "", "", "", "", "", ""};
        for (int n2 = 0; n2 < stringArray.length; ++n2) {
            char[] cArray = stringArray[n2].toCharArray();
            for (int n = 0; n < cArray.length; ++n) {
                // Each character is XORed with a key character chosen by its position modulo 5;
                // intern lets equal labels share one instance.
                char c3 = switch (n % 5) {
                    case 0 -> 'e';
                    case 1 -> '_';
                    case 2 -> '@';
                    case 3 -> 'f';
                    default -> 'F';
                };
                cArray[n] = (char)(cArray[n] ^ c3);
            }
            stringArray[n2] = new String(cArray).intern();
        }
        labels = stringArray;
    }

    ChartPanel3(ImageCanvas chartPanel2, String string) {
        this.owner = chartPanel2;
        // The name doubles as the key for this panel's entry in each bin's map, so it must match
        // the keys the owner uses.
        this.setName(string);
    }

    @Override
    public void paint(Graphics graphics) {
        super.paint(graphics);
        Rectangle rectangle = new Rectangle(0, 0, this.getWidth(), this.getHeight());
        // Drawing starts from the panel's own bounds at origin 0,0, not from the clip, so the
        // whole panel is redrawn each time.
        this.paintCharts((Graphics2D)graphics, rectangle);
    }

    private void paintCharts(Graphics2D graphics2D, Rectangle rectangle) {
        // For a 600-pixel-high panel the top chart gets y 20 and height 280, the bottom one y 310
        // and height 280, leaving gaps above each chart.
        Rectangle rectangle2 = new Rectangle(rectangle.x, rectangle.y + 20, rectangle.width, rectangle.height / 2 - 20);
        this.paintChart(graphics2D, rectangle2, 0);
        rectangle2 = new Rectangle(rectangle.x, rectangle.y + rectangle.height / 2 + 10, rectangle.width, rectangle.height / 2 - 20);
        this.paintChart(graphics2D, rectangle2, 1);
    }

    private void paintChart(Graphics2D graphics2D, Rectangle rectangle, int n) {
        // Dash pattern of four pixels drawn, four skipped, used for two of the reference lines.
        float[] fArray = new float[]{4.0f, 4.0f};
        // Width zero asks for the thinnest line the device can draw.
        BasicStroke basicStroke = new BasicStroke(0.0f);
        BasicStroke basicStroke2 = new BasicStroke(0.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0f, fArray, 0.0f);
        // Mode 0 has weekly columns, mode 1 has columns in steps of ten
        int n4 = n == 0 ? 8 : 10;
        int n5 = 0;
        // Table of five rows above the chart
        while (this.owner.mainBins.size() > 0 && n5 < 5) {
            // Each row is 14 pixels high, so the five rows take 70 pixels, which is where the plot
            // frame starts; column width is the integer width / n4, so any remainder stays blank
            // at the right.
            Rectangle rectangle2 = new Rectangle(rectangle.x + 2, rectangle.y + n5 * 14, rectangle.width - 4, 14);
            if (n5 == 0) {
                graphics2D.setFont(this.owner.boldFont);
                graphics2D.setColor(Color.black);
                ImageCanvas.drawCentered(graphics2D, n == 0 ? labels[6] : labels[0], rectangle2);
            } else if (n5 == 1) {
                graphics2D.setFont(this.owner.boldFont);
                graphics2D.setStroke(basicStroke);
                if (n == 0) {
                    // Headers 1..6 read 14 to 19 (n6 + 13) and the seventh cell shows labels[4].
                    int n6 = 1;
                    while (n6 < n4) {
                        int n7 = rectangle2.x + n6 * (rectangle2.width / n4);
                        Rectangle rectangle3 = new Rectangle(n7, rectangle2.y, rectangle2.width / n4, rectangle2.height);
                        graphics2D.setColor(Color.gray);
                        graphics2D.draw(rectangle3);
                        String string = n6 < 7 ? "" + (n6 + 13) : labels[4];
                        graphics2D.setColor(Color.black);
                        ImageCanvas.drawCentered(graphics2D, string, rectangle3);
                        ++n6;
                    }
                } else {
                    // Headers 1..8 read 40 to 110 ((n6 + 3) * 10) and the ninth cell shows
                    // labels[4].
                    int n6 = 1;
                    while (n6 < n4) {
                        int n7 = rectangle2.x + n6 * (rectangle2.width / n4);
                        Rectangle rectangle4 = new Rectangle(n7, rectangle2.y, rectangle2.width / n4, rectangle2.height);
                        graphics2D.setColor(Color.gray);
                        graphics2D.draw(rectangle4);
                        String string = n6 < 9 ? "" + (n6 + 3) * 10 : labels[4];
                        graphics2D.setColor(Color.black);
                        ImageCanvas.drawCentered(graphics2D, string, rectangle4);
                        ++n6;
                    }
                }
            } else if (n5 == 2) {
                int n6 = 0;
                while (n6 < n4) {
                    int n7 = rectangle2.x + n6 * (rectangle2.width / n4);
                    Rectangle rectangle5 = new Rectangle(n7, rectangle2.y, rectangle2.width / n4, rectangle2.height);
                    // Column 0 gets no border, only its right-aligned caption.
                    if (n6 > 0) {
                        graphics2D.setColor(Color.gray);
                        graphics2D.draw(rectangle5);
                    }
                    graphics2D.setColor(Color.black);
                    if (n6 == 0) {
                        graphics2D.setFont(this.owner.boldFont);
                        ImageCanvas.drawRightAligned(graphics2D, "", rectangle5);
                        ++n6;
                        continue;
                    }
                    graphics2D.setFont(this.owner.labelFont);
                    // Cell n6 reads bin n6 - 1; a missing entry for this panel's name leaves the
                    // cell blank.
                    AnalyteStats analyteStats = (n == 0 ? this.owner.mainBins : this.owner.phBins).get(n6 - 1).get(this.getName());
                    if (analyteStats != null) {
                        ImageCanvas.drawCentered(graphics2D, "" + analyteStats.sampleSize, rectangle5);
                    }
                    ++n6;
                }
            } else if (n5 == 3) {
                int n6 = 0;
                while (n6 < n4) {
                    int n8 = rectangle2.x + n6 * (rectangle2.width / n4);
                    Rectangle rectangle6 = new Rectangle(n8, rectangle2.y, rectangle2.width / n4, rectangle2.height);
                    if (n6 > 0) {
                        graphics2D.setColor(Color.gray);
                        graphics2D.draw(rectangle6);
                    }
                    graphics2D.setColor(Color.black);
                    if (n6 == 0) {
                        graphics2D.setFont(this.owner.boldFont);
                        ImageCanvas.drawRightAligned(graphics2D, labels[2], rectangle6);
                        ++n6;
                        continue;
                    }
                    graphics2D.setFont(this.owner.labelFont);
                    AnalyteStats analyteStats = (n == 0 ? this.owner.mainBins : this.owner.phBins).get(n6 - 1).get(this.getName());
                    if (analyteStats != null) {
                        int n10 = analyteStats.sampleSize;
                        // Shows stdDev divided by sampleSize; cells with a zero count stay empty
                        // instead of dividing by zero.
                        if (n10 > 0) {
                            double d = analyteStats.stdDev / n10;
                            ImageCanvas.drawCentered(graphics2D, this.owner.valueFormat.format(d), rectangle6);
                        }
                    }
                    ++n6;
                }
            } else if (n5 == 4) {
                int n6 = 0;
                while (n6 < n4) {
                    int n11 = rectangle2.x + n6 * (rectangle2.width / n4);
                    Rectangle rectangle7 = new Rectangle(n11, rectangle2.y, rectangle2.width / n4, rectangle2.height);
                    if (n6 > 0) {
                        graphics2D.setColor(Color.gray);
                        graphics2D.draw(rectangle7);
                    }
                    graphics2D.setColor(Color.black);
                    if (n6 == 0) {
                        graphics2D.setFont(this.owner.boldFont);
                        ImageCanvas.drawRightAligned(graphics2D, labels[5], rectangle7);
                        ++n6;
                        continue;
                    }
                    graphics2D.setFont(this.owner.labelFont);
                    // The last weekly column is shown in bold
                    if (n == 0 && n6 == n4 - 1) {
                        graphics2D.setFont(this.owner.boldFont);
                    }
                    AnalyteStats analyteStats = (n == 0 ? this.owner.mainBins : this.owner.phBins).get(n6 - 1).get(this.getName());
                    if (analyteStats != null) {
                        int n13 = analyteStats.sampleSize;
                        if (n13 > 0) {
                            double d = analyteStats.stdDev / n13;
                            // Same per-sample value as row 3 raised as a power of ten, e.g. 0.0414
                            // shows about 1.10; this is the ratio the plot places on its y axis.
                            ImageCanvas.drawCentered(graphics2D, this.owner.valueFormat.format(Math.pow(10.0, d)), rectangle7);
                        }
                    }
                    ++n6;
                }
            }
            ++n5;
        }
        // The plot frame starts right under the 70-pixel table and fills the rest of the chart
        // area.
        Rectangle rectangle8 = new Rectangle(rectangle.x + 2, rectangle.y + 70, rectangle.width - 4, rectangle.height - 70);
        graphics2D.setColor(Color.white);
        graphics2D.fill(rectangle8);
        graphics2D.setColor(Color.gray);
        graphics2D.draw(rectangle8);
        graphics2D.setColor(Color.black);
        AffineTransform affineTransform = graphics2D.getTransform();
        // Rotating by -90 degrees makes the y-axis caption read bottom to top; the translate puts
        // its start at the frame's vertical middle, and the saved transform is restored so later
        // drawing is not rotated.
        graphics2D.rotate(-1.5707963267948966);
        graphics2D.translate(-rectangle8.y - rectangle8.height / 2, 0);
        graphics2D.setFont(this.owner.boldFont);
        graphics2D.drawString(labels[5], 0, rectangle8.x + 14);
        graphics2D.setTransform(affineTransform);
        String string = n == 0 ? labels[3] : labels[1];
        int n14 = graphics2D.getFontMetrics().stringWidth(string);
        // The x-axis caption is centred across the frame, 6 pixels above its bottom edge.
        graphics2D.drawString(string, rectangle8.x + (rectangle8.width - n14) / 2, rectangle8.y + rectangle8.height - 6);
        // Plot area inside the frame: 50 pixels left for y labels, 10 right, 12 top and 40 bottom
        // for x labels and the caption.
        Rectangle rectangle9 = new Rectangle(rectangle8.x + 50, rectangle8.y + 12, rectangle8.width - 60, rectangle8.height - 52);
        graphics2D.draw(rectangle9);
        // Y axis labels from 0.7 to 1.3
        int n2 = 0;
        while (n2 < 7) {
            String string2 = this.owner.ratioFormat.format(0.7 + n2 / 10.0f);
            n14 = graphics2D.getFontMetrics().stringWidth(string2);
            graphics2D.setColor(Color.black);
            // n2 = 0 lands on the bottom edge (0.7) and n2 = 6 on the top (1.3), one sixth of the
            // height per 0.1.
            int n15 = rectangle9.y + (6 - n2) * rectangle9.height / 6;
            graphics2D.drawString(string2, rectangle8.x + 46 - n14, n15 + 4);
            graphics2D.setColor(Color.gray);
            graphics2D.drawLine(rectangle9.x - 2, n15, rectangle9.x, n15);
            ++n2;
        }
        // Horizontal reference lines: solid at 1.0, dashed at 0.9 and 1.1
        n2 = 4;
        while (n2 < 9) {
            // Twelfths of the height are steps of 0.05, so n2 = 4..8 give 0.9, 0.95, 1.0, 1.05 and
            // 1.1: blue solid at 1.0, red dashed at 0.95 and 1.05, red solid at 0.9 and 1.1.
            int n16 = rectangle9.y + (12 - n2) * rectangle9.height / 12;
            graphics2D.setColor(n2 == 6 ? Color.blue : Color.red);
            if (n2 == 5 || n2 == 7) {
                graphics2D.setStroke(basicStroke2);
            } else {
                graphics2D.setStroke(basicStroke);
            }
            graphics2D.drawLine(rectangle9.x, n16, rectangle9.x + rectangle9.width, n16);
            ++n2;
        }
        if (n == 0) {
            int n17 = 14;
            while (n17 <= 19) {
                String string3 = "" + n17;
                n14 = graphics2D.getFontMetrics().stringWidth(string3);
                graphics2D.setColor(Color.black);
                // Ticks 14 to 19 sit at sixths of the width, so 19 lands at five sixths and the
                // right edge has no tick.
                int n18 = (n17 - 14) * rectangle9.width / 6;
                graphics2D.drawString(string3, rectangle9.x + n18 - n14 / 2, rectangle9.y + rectangle9.height + 14);
                graphics2D.drawLine(rectangle9.x + n18, rectangle9.y + rectangle9.height, rectangle9.x + n18, rectangle9.y + rectangle9.height + 3);
                ++n17;
            }
        } else {
            int n17 = 40;
            while (n17 <= 120) {
                String string4 = "" + n17;
                n14 = graphics2D.getFontMetrics().stringWidth(string4);
                graphics2D.setColor(Color.black);
                // Ticks 40 to 120 sit at eighths of the width, so 120 lands on the right edge.
                int n18 = (n17 / 10 - 4) * rectangle9.width / 8;
                graphics2D.drawString(string4, rectangle9.x + n18 - n14 / 2, rectangle9.y + rectangle9.height + 14);
                graphics2D.drawLine(rectangle9.x + n18, rectangle9.y + rectangle9.height, rectangle9.x + n18, rectangle9.y + rectangle9.height + 3);
                n17 += 10;
            }
        }
        // Points with their 95% confidence intervals, clipped to the plot range
        int n19 = 0;
        // Plots bins 0..n4-3, six points in mode 0 and eight in mode 1; an empty mainBins list
        // ends the method without plotting.
        while (this.owner.mainBins.size() > 0) {
            if (n19 >= n4 - 2) {
                return;
            }
            AnalyteStats analyteStats = (n == 0 ? this.owner.mainBins : this.owner.phBins).get(n19).get(this.getName());
            if (analyteStats != null) {
                int n18 = analyteStats.sampleSize;
                if (n18 > 0) {
                    // mean / sampleSize gives the x value, and 10 to the power of stdDev /
                    // sampleSize the y ratio.
                    double d = analyteStats.mean / n18;
                    double d3 = Math.pow(10.0, analyteStats.stdDev / n18);
                    graphics2D.setColor(Color.black);
                    int n20;
                    if (n == 0) {
                        // Maps d / 7 onto the 14–19 axis: d = 105 gives 15, one sixth of the width
                        // from the left; the width is divided by 6 in integers first.
                        n20 = (int)(rectangle9.x + (d / 7.0 - 14.0) * (rectangle9.width / 6));
                    } else {
                        // d = 40 lands on the left edge and d = 120 on the right.
                        n20 = (int)(rectangle9.x + (d / 10.0 - 4.0) * (rectangle9.width / 8));
                    }
                    // Out-of-range ratios are pinned to the axis ends so the point stays inside
                    // the plot area.
                    if (d3 < 0.7) {
                        d3 = 0.7;
                    } else if (d3 > 1.3) {
                        d3 = 1.3;
                    }
                    // A ratio of 1.0 lands half way down, since (1.3 - 1.0) / 0.6 = 0.5 of the
                    // height.
                    int n21 = (int)(rectangle9.y + (1.3 - d3) * rectangle9.height / 0.6);
                    // Filled 5-by-5 square centred on the point.
                    graphics2D.fillRect(n20 - 2, n21 - 2, 5, 5);
                    double d4 = 0.0;
                    double d5 = 0.0;
                    // With a single sample no interval is drawn: d4 and d5 stay 0 and fail the
                    // check below.
                    if (n18 > 1) {
                        // The 95% half-width, 1.96 times the analyte's spread from stdDevByAnalyte
                        // over sqrt(n), is applied in log10 units and both ends are then raised to
                        // powers of ten; the map needs an entry for this panel's name whenever a
                        // bin holds more than one sample.
                        double d6 = 1.96 * this.owner.stdDevByAnalyte.get(this.getName()).doubleValue() / Math.sqrt(n18);
                        double d7 = analyteStats.stdDev / n18 - d6;
                        double d8 = analyteStats.stdDev / n18 + d6;
                        d4 = Math.pow(10.0, d7);
                        d5 = Math.pow(10.0, d8);
                    }
                    if (d4 > 0.0 && d5 > 0.0) {
                        if (d4 < 0.7) {
                            d4 = 0.7;
                        }
                        if (d5 < 0.7) {
                            d5 = 0.7;
                        }
                        if (d4 > 1.3) {
                            d4 = 1.3;
                        }
                        if (d5 > 1.3) {
                            d5 = 1.3;
                        }
                        // Interval ends are pinned to 0.7–1.3 like the point and joined by a thin
                        // vertical line at the point's x.
                        graphics2D.setStroke(basicStroke);
                        int n22 = (int)(rectangle9.y + (1.3 - d4) * rectangle9.height / 0.6);
                        graphics2D.drawLine(n20, n22, n20, (int)(rectangle9.y + (1.3 - d5) * rectangle9.height / 0.6));
                    }
                }
            }
            ++n19;
        }
    }
}
