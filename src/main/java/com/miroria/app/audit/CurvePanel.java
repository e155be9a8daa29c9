/*
 * Draws a running total of base-10 logarithms for one of four per-item values, picked by mode,
 * over the items dated inside the chart's range whose group matches the combo selection. paint
 * first calls updateScale, which counts the qualifying points and sizes the vertical scale from
 * the largest absolute running total. paint then draws the axes, labels, optional reference slopes
 * and the curve, using the same filter. The fields count, scale and lineColor carry results from
 * updateScale into paint, and maxLog, minLog and lastValue are refreshed on every paint. While
 * AuditFrame.loaded is true every data loop stops on its first pass, so nothing is counted or
 * plotted.
 */
package com.miroria.app.audit;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Panel that draws the cumulative log10 curve of the values chosen by the graph mode.
 */
class CurvePanel extends JPanel {
    /**
     * graphMode picks which of the four curve values, labels and line colours are used; with any
     * other mode every value stays 0 and is skipped, so nothing is plotted.
     */
    CurvePanel(CurveChart chart, int graphMode) {
        super();

        this.curveChart = chart;
        setBorder(BorderFactory.createLineBorder(Color.BLACK));
        this.mode = graphMode;
    }

    /**
     * priekš kura grafika tiks zīmēts grafiks
     */
    String selectedName;
    /**
     * cik punktu tika satriādēti
     */
    int count;
    /**
     * skalas apjoms
     */
    int scale = 1;
    /**
     * nodemtajā skalā augstakā ērtība.
     */
    double maxLog;
    /**
     * nodemtajā skalā zemaka ērtība
     */
    double minLog;
    /**
     * nodemtajā skalā pēdejā ērtība.
     */
    double lastValue;
    /**
     * linijas krāsa
     */
    Color lineColor;
    /**
     * grafika tips, 0..3
     */
    int mode;

    /**
     * Shared chart that supplies the data, date range, group combo, fonts, strokes and date format
     * read on each paint.
     */
    final CurveChart curveChart;

    /**
     * novece rādtāja skalu pēc grafika tipa
     */
    private void updateScale() {
        // Read once so the whole pass sees one value; when true, the item loop and the scale
        // search both stop at once, leaving count 0 and scale 2.
        final boolean loaded = AuditFrame.loaded;
        selectedName = (String) curveChart.groupCombo.getSelectedItem();
        double dblSum = 0, dblMax = 0;
        count = 0;
        String str = (String) curveChart.groupCombo.getSelectedItem();
        String str2 = AuditFrame.getResource().getString("");
        for (int i = 0; i < curveChart.data.items.size(); i++) {
            DataItem jdi = curveChart.data.items.get(i);
            if (loaded) {
                break;
            }
            // A point qualifies when it has a date inside fromDate..toDate inclusive and its group
            // equals the selected item, or when the selected item equals the resource string,
            // which admits every group.
            if (jdi.date != null
                    && !jdi.date.before(curveChart.data.fromDate)
                    && !jdi.date.after(curveChart.data.toDate)
                    && (jdi.groupName.equals(str) || str.equals(str2))

                    ) {
                double dblValue = 0;
                switch (mode) {
                    case 0:
                        dblValue = jdi.firstCurveValue;
                        break;
                    case 1:
                        dblValue = jdi.secondCurveValue;
                        break;
                    case 2:
                        dblValue = jdi.thirdCurveValue;
                        break;
                    case 3:
                        dblValue = jdi.fourthCurveValue;
                        break;
                    default:
                        break;
                }
                if (Double.isNaN(dblValue)) {
                    continue;
                }
                // Zero is skipped because its log10 is negative infinity.
                if (dblValue == 0) {
                    continue;
                }

                // dblMax tracks how far the running total gets from zero on either side, since the
                // axis is symmetric about the middle; values 100 then 0.001 give totals 2 then -1,
                // so dblMax is 2.
                dblSum += Math.log10(dblValue);
                if (Math.abs(dblSum) > dblMax) {
                    dblMax = Math.abs(dblSum);
                }
                count++;
            }
        }

        double dblScale, dblx;
        // Steps dblx up from 1 by 0.2 until it passes dblMax; for dblMax 2.5 the loop stops at
        // about 2.6.
        for (dblx = 1; ; dblx += 0.2) {
            if (dblMax < dblx || loaded) {
                break;
            }
        }
        // Rounding to two decimals removes the drift from adding 0.2 over and over.
        dblx = Math.round(dblx * 100) / 100.0;
        // Each branch ends with the whole part of dblx + 1, so scale is always above dblMax and
        // the curve stays inside the box: 2.6 gives 3, and 12.4 gives 124, then 134 / 10 = 13.4,
        // so 13.
        if (dblx < 10) {
            dblx = (int) (dblx + 1.0);
        } else if (dblx < 100) {
            dblScale = dblx * 10;
            dblx = (int) ((dblScale + 10) / 10);
        } else {
            dblScale = dblx * 100;
            dblx = (int) ((dblScale + 100) / 100);
        }
        scale = (int) dblx;

        // minLog starts very high so the first running total in paint replaces it.
        lastValue = maxLog = 0;
        minLog = 9.9999999E7;

        // Any mode outside 0..3 leaves lineColor as it was.
        switch (mode) {
            case 0:
                lineColor = new Color(0, 0, 0x80);
                return;
            case 1:
                lineColor = new Color(0, 0x80, 0);
                return;
            case 2:
                lineColor = new Color(0x80, 0, 0);
                return;
            case 3:
                lineColor = new Color(0, 0x80, 0x80);
        }
    }

    /**
     * Zīmē grafiku uz ekrāna
     */
    @Override
    public void paint(Graphics graphics) {
        // Read once for the whole paint, with the same effect on each loop as in updateScale.
        final boolean loaded = AuditFrame.loaded;
        Graphics2D graphics2D = (Graphics2D) graphics;
        graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Rectangle rect = getBounds();
        Rectangle imaginaryBox;

        // FILL THE BACKGROUND
        graphics2D.setColor(Color.white);
        // Inset by 2 pixels so the black line border stays visible.
        graphics2D.fillRect(2, 2, rect.width - 4, rect.height - 4);
        graphics2D.setColor(Color.black);

        String s = "";
        graphics2D.setFont(curveChart.titleFont);
        switch (mode) {
            case 0:
                s = "";
                break;
            case 1:
                s = "";
                break;
            case 2:
                s = "";
                break;
            case 3:
                s = "";
                break;
            default:
                break;
        }
        int j = graphics2D.getFontMetrics().stringWidth(s);

        graphics2D.drawString(s, (rect.width - j) / 2, 18);
        graphics2D.setFont(curveChart.labelFont);

        // rotate coordinate system 90 deg to draw Y axis label
        AffineTransform transform = graphics2D.getTransform();
        // Rotating by -90 degrees and shifting makes the label run bottom to top along the left
        // edge; the saved transform is restored right after, so later drawing is upright.
        graphics2D.rotate(-Math.PI / 2); // radians
        graphics2D.translate(-rect.y - rect.height / 2, 0);
        // draw Y axis label
        graphics2D.drawString("", rect.y - 30, 14);
        // restore original coordinate system
        graphics2D.setTransform(transform);

        // Must run before the axes are drawn, since scale, count and lineColor are used from here
        // on.
        updateScale();

        // draw panel rectangle and lines
        imaginaryBox = new Rectangle(50, 20, rect.width - 50 - 10, rect.height - 20 - 10);
        // imaginaryBox is the plot area, with margins of 50 pixels on the left for Y labels, 20 on
        // top and 10 right and bottom; the left edge is the Y axis and the line at half height is
        // the zero level of the running total.
        graphics2D.drawLine(imaginaryBox.x, imaginaryBox.y, imaginaryBox.x, imaginaryBox.y + imaginaryBox.height);
        graphics2D.drawLine(imaginaryBox.x, imaginaryBox.y + imaginaryBox.height / 2,
                imaginaryBox.x + imaginaryBox.width, imaginaryBox.y + imaginaryBox.height / 2);

        int i, i2;
        i2 = 1; // i2 is the left Y axis text increment
        // i2 becomes a power of ten that keeps about ten labels: scale 13 gives a step of 10, so
        // labels 0 and 10, while scale 3 gives a step of 1.
        for (i = scale; i > 10; i /= 10) {
            if (loaded) {
                break;
            }
            i2 *= 10;
        }
        for (i = 0; i <= scale; i += i2) {
            if (loaded) {
                break;
            }
            // k maps value i to pixels with scale at half the box height, for example height 200,
            // scale 4, i 2 gives 50; each label above the zero line is mirrored below it, and 0 is
            // written once.
            int k = (i * imaginaryBox.height / (scale * 2));
            graphics2D.drawString(" " + i, 23, imaginaryBox.y + imaginaryBox.height / 2 - k + 4);
            if (!loaded) {
                if (i > 0) {
                    graphics2D.drawString("" + i, 23, imaginaryBox.y + imaginaryBox.height / 2 + k + 4);
                }
            }
        }

        double dblScale, dblx = imaginaryBox.width;
        // Horizontal pixels per point; with count 0 this is Infinity in double arithmetic, but
        // then no ticks or curve points are drawn.
        dblScale = dblx / count;

        double[] arr = {1.1, 1.05, 1, 0.95, 0.9};
        int k = 1;
        // Past 300 points, five reference slopes start a quarter of the way down the box; each
        // rises by log10(element) per point over count / k points, so 1 is flat, 1.1 climbs and
        // 0.9 falls, showing what a steady per-point value would do to the curve.
        if (count > 300) {
            graphics2D.setStroke(curveChart.markerStroke);
            i2 = imaginaryBox.x + 16;
            int yBase = imaginaryBox.y + imaginaryBox.height / 4;
            graphics2D.setFont(curveChart.labelFont.deriveFont(8));
            // i is the pixel gap between the ends of the 1.1 and 1.05 lines at k = 16; if it is no
            // more than a line of text, k drops to 8, doubling the lines' length so their ends and
            // labels move apart.
            i = Math.abs(yBase - (int) (Math.log(arr[0]) / Math.log(10) * count / 16 * imaginaryBox.height / (scale * 2))
                    - (yBase - (int) (Math.log(arr[1]) / Math.log(10) * count / 16 * imaginaryBox.height / (scale * 2))));
            k = 16;
            // spread the reference lines apart when their labels would overlap
            if (i <= graphics2D.getFontMetrics().getHeight()) {
                k = 8;
            }

            for (double element : arr) {
                if (loaded) {
                    break;
                }
                i = yBase - (int) (Math.log(element) / Math.log(10) * count / k * imaginaryBox.height / (scale * 2));
                graphics2D.drawLine(i2, yBase, i2 + (int) (dblScale * count / k), i);
                graphics2D.drawString("" + element, i2 + (int) (dblScale * count / k) + 4, i + 4);
            }
            // Reset to 1 so the tick step chosen next starts from its smallest value.
            k = 1;
        }

        // The tick step grows tenfold per decade of point count: up to 20 points every point is
        // labelled, 21..200 every 10th, 201..2000 every 100th.
        if (count > 20) {
            k = 10;
        }
        if (count > 200) {
            k = 100;
        }
        if (count > 2000) {
            k = 1000;
        }
        if (count > 20000) {
            k = 10000;
        }
        graphics2D.setFont(curveChart.labelFont);
        // Point numbers at multiples of k are written just above the zero line, centred on their
        // x, and skipped if they would reach the Y axis.
        for (i2 = 1; i2 < count; i2++) {
            if (loaded) {
                break;
            }
            if (!loaded) {
                if ((i2 % k) != 0) {
                    continue;
                }
            }
            i = imaginaryBox.x + (int) (dblScale * i2);
            int j2 = imaginaryBox.y + imaginaryBox.height / 2 - 4;
            String str = "" + i2;
            int i3 = graphics2D.getFontMetrics().stringWidth(str);
            if (!loaded) {
                if (i - i3 / 2 > imaginaryBox.x + 2) {
                    graphics2D.drawString(str, i - i3 / 2, j2);
                }
            }
        }

        graphics2D.setStroke(curveChart.lineStroke);

        // The curve starts at the left end of the zero line, so the first segment runs from zero
        // to the first running total.
        int iXPoint = imaginaryBox.x + 0;
        int iYPoint = imaginaryBox.y + imaginaryBox.height / 2 - 0;
        String strPrev = "";

        // Plot the curve line
        double dblSum = 0;
        int index = 0;
        int xPointOnline = 0, yPointOnline = 0;
        // maxJ starts at 0, so only positive versions get a marker, and each marker needs a
        // version above every earlier one.
        float maxJ = 0;

        String str = (String) curveChart.groupCombo.getSelectedItem();
        String str2 = AuditFrame.getResource().getString("");

        // Same filter and skips as updateScale, so index runs 0..count-1 and the last point lands
        // at width * (count - 1) / count.
        for (int i1 = 0; i1 < curveChart.data.items.size(); i1++) {
            DataItem jdi = curveChart.data.items.get(i1);
            if (loaded) {
                break;
            }

            if (jdi.date != null
                    && !jdi.date.before(curveChart.data.fromDate)
                    && !jdi.date.after(curveChart.data.toDate)
                    && (jdi.groupName.equals(str) || str.equals(str2))

                    ) {
                double dblValue = 0;
                switch (mode) {
                    case 0:
                        dblValue = jdi.firstCurveValue;
                        break;
                    case 1:
                        dblValue = jdi.secondCurveValue;
                        break;
                    case 2:
                        dblValue = jdi.thirdCurveValue;
                        break;
                    case 3:
                        dblValue = jdi.fourthCurveValue;
                        break;
                    default:
                        break;
                }
                if (Double.isNaN(dblValue)) {
                    continue;
                }
                if (dblValue == 0) {
                    continue;
                }
                // Math.log(v) / Math.log(10) is the same log10 running total summed in
                // updateScale, so it stays within the scale found there.
                dblSum += Math.log(dblValue) / Math.log(10);
                // maxLog, minLog and lastValue keep the highest, lowest and final running totals
                // of this paint.
                if (dblSum > maxLog) {
                    maxLog = dblSum;
                }
                if (dblSum < minLog) {
                    minLog = dblSum;
                }
                lastValue = dblSum;

                xPointOnline = imaginaryBox.x + (int) (dblScale * index);
                // Same mapping as the Y labels: a total equal to scale sits at the top edge and
                // -scale at the bottom.
                yPointOnline = imaginaryBox.y + imaginaryBox.height / 2
                        - (int) (dblSum * imaginaryBox.height / (scale * 2));

                graphics2D.setColor(lineColor);
                graphics2D.drawLine(iXPoint, iYPoint, xPointOnline, yPointOnline);
                iXPoint = xPointOnline;
                iYPoint = yPointOnline;

                // mark every point where the version rises above the highest one seen so far
                if (jdi.version > maxJ) {
                    maxJ = jdi.version;
                    graphics2D.setColor(Color.red);
                    graphics2D.setStroke(curveChart.markerStroke);
                    graphics2D.drawLine(xPointOnline, imaginaryBox.y + 20, xPointOnline,
                            imaginaryBox.y + imaginaryBox.height - 20);
                    graphics2D.setStroke(curveChart.lineStroke);

                    graphics2D.drawString(Float.toString(jdi.version), xPointOnline
                            - graphics2D.getFontMetrics().stringWidth(Float.toString(jdi.version)) / 2, imaginaryBox.y + 15);
                }

                // mark every point where the label changes
                String label;

                label = "";
                switch (this.mode) {
                    case 0:
                        label = jdi.firstCurveLabel;
                        break;
                    case 1:
                        label = jdi.secondCurveLabel;
                        break;
                    case 2:
                        label = jdi.thirdCurveLabel;
                        break;
                    case 3:
                        label = jdi.fourthCurveLabel;
                        break;
                    default:
                        break;
                }

                // A blue marker is drawn only when the label is non-empty and differs, ignoring
                // case, from the last one marked, so a run of equal labels is marked once at its
                // start; its text goes below the box.
                if (label.length() > 0 && !label.equalsIgnoreCase(strPrev)) {
                    strPrev = label;
                    graphics2D.setColor(Color.blue);
                    graphics2D.setStroke(curveChart.markerStroke);
                    graphics2D.drawLine(xPointOnline, imaginaryBox.y + 20, xPointOnline,
                            imaginaryBox.y + imaginaryBox.height - 20);
                    graphics2D.setStroke(curveChart.lineStroke);
                    graphics2D.drawString(label, xPointOnline - graphics2D.getFontMetrics().stringWidth(label) / 2,
                            imaginaryBox.y + imaginaryBox.height + 6);
                }

                // Dates go under the zero line at every k-th point after the first, and only when
                // the whole text fits between the Y axis and the panel's right edge.
                if (index > 0 && (index % k) == 0) {
                    graphics2D.setColor(Color.black);
                    i2 = imaginaryBox.y + imaginaryBox.height / 2 + 14;
                    String strDate = curveChart.dateFormat.format(jdi.date);
                    int j2 = graphics2D.getFontMetrics().stringWidth(strDate);
                    if (xPointOnline - j2 / 2 > imaginaryBox.x + 2
                            && xPointOnline + j2 / 2 < rect.x + rect.width - 2) {
                        graphics2D.drawString(strDate, xPointOnline - j2 / 2, i2);
                    }
                }
                // index counts only drawn points, not list positions, so skipped items leave no
                // gaps along the x axis.
                index++;
            }
        }
    }
}
