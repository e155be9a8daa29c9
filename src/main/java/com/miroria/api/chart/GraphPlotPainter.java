/*
 * Paints one chart plot into a Graphics2D. It shrinks the given rectangle to make room for curve
 * labels and for the grid and cursor bands, then fills the background and draws vertical and
 * horizontal grid lines. Next it samples each curve of graph.chart into a path, and finally draws
 * the points of graph.graphData as symbols, range bars or guide arrows. The curves and markers map
 * x linearly from minValue to chart.xMax across the rectangle, and y from yMin to graph.maxValue
 * up the rectangle, either linearly or on log10 when graph.logScale is set. The first curve's
 * samples are kept in a list only when the chart type equals string table entry 0, and that list
 * later drives the guide arrows. The caller's Rectangle is changed in place, and the saved stroke
 * is put back only when painting runs through every data series.
 */
package com.miroria.api.chart;

import com.miroria.api.setup.AProperties;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
 * Holds nothing but its Graph, so every paint call reads the chart, data and scale settings afresh
 * from it and follows any later change to that Graph.
 */
class GraphPlotPainter
{
    /**
     * Source of every setting used while painting: chart, graphData, padding, scale mode, printing
     * flag, colours and the grid and cursor helpers.
     */
    final Graph graph;
    /**
     * Filled once when the class loads. Entry 0 is compared with the chart type, and entry 1 is a
     * property key read through AProperties while printing.
     */
    private static final String[] STRINGS;

    // String table, masked with a five-value XOR key
    static {
        // Each entry is decoded into a separate array slot in the same order, so the indexes used
        // by paint stay fixed.
        final String[] encoded = { "", "" };
        final String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            final char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                // The key is chosen by character position modulo 5, so characters 0 and 5 share a
                // key; XOR with the same key twice gives back the original character.
                switch (i % 5) {
                    case 0:
                        key = 78;
                        break;
                    case 1:
                        key = 124;
                        break;
                    case 2:
                        key = 95;
                        break;
                    case 3:
                        key = 41;
                        break;
                    default:
                        key = 50;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            // Interning makes equal decoded strings share one instance, which equals() below does
            // not depend on.
            decoded[n] = new String(chars).intern();
        }
        STRINGS = decoded;
    }
    
    GraphPlotPainter(final Graph graph) {
        this.graph = graph;
    }
    
    /**
     * Paints the whole plot in one pass, modifying rectangle as it goes, and returns early on a
     * null chart, a chart error, missing data or an empty sample list.
     */
    public void paint(final Graphics2D g2D, final Rectangle rectangle) {
        // Read once into a local, so a change to Chart.toggled during painting does not affect
        // this call; the comments below trace the path taken while it is false.
        final boolean toggled = Chart.toggled;
        if (this.graph.chart == null) {
            return;
        }
        final Stroke oldStroke = g2D.getStroke();
        final FontRenderContext fontRenderContext = g2D.getFontRenderContext();
        // The list stays null for every other chart type, and later code relies on that to choose
        // between guide arrows and plain symbols.
        ArrayList<XYPoint> xyList = null;
        if (this.graph.chart.type.equals(STRINGS[0])) {
            xyList = new ArrayList<XYPoint>();
        }
        // Labels use the tick font at two points below the padding; with padding 12 they are drawn
        // at size 10.
        final Font labelFont = Graph.tickFont.deriveFont(Font.PLAIN, this.graph.padding - 2.0f);
        final int curves = this.graph.chart.getCurveCount();
        // Reserve room on the right for the widest curve label
        int labelWidth = 8;
        // Scans every curve label and keeps the widest measured width. Null and empty labels are
        // skipped, and 8 pixels is the floor: labels measuring 6 and 30 pixels leave labelWidth at
        // 30, so the plot loses 34 pixels of width below.
        int i = 0;
        while (i < curves) {
            final String label = this.graph.chart.getCurveLabel(i);
            nextLabel: {
                if (!toggled) {
                    if (label != null) {
                        int curveLabelWidth = label.length();
                        if (!toggled) {
                            if (curveLabelWidth <= 0) {
                                ++i;
                                break nextLabel;
                            }
                            // Width comes from the label font's string bounds in the current
                            // render context, so it matches how the label is drawn later.
                            curveLabelWidth = (int) labelFont.getStringBounds(label, fontRenderContext).getWidth();
                        }
                        if (!toggled) {
                            if (curveLabelWidth > labelWidth) {
                                labelWidth = curveLabelWidth;
                            }
                            ++i;
                        }
                    } else {
                        ++i;
                    }
                }
            }
            if (toggled) {
                break;
            }
        }
        // Only the font's line height matters here; it sizes every marker below.
        final LineMetrics lineMetrics = labelFont.getLineMetrics("", fontRenderContext);
        // symbolLen is half the label line height and symbolOffset half of that; a line height of
        // 12 gives markers 6 pixels across, reaching 3 pixels either side of their centre.
        final float symbolLen = lineMetrics.getHeight() / 2.0f;
        final float symbolOffset = symbolLen / 2.0f;
        // Moves the top edge down by the font ascent and shortens the height by the same amount,
        // so the bottom edge stays where it was.
        rectangle.y = (int) (rectangle.y + lineMetrics.getAscent());
        rectangle.height = (int) (rectangle.height - lineMetrics.getAscent());
        // Frees a strip on the right as wide as the widest label plus 4 pixels; curve labels are
        // drawn inside it at x + width + symbolOffset.
        rectangle.width -= labelWidth + 4;
        // The grid band is measured with the same size, padding - 1, that is passed to grid.paint
        // below, so the space reserved matches what is painted; likewise the cursor band on the
        // left.
        rectangle.height -= this.graph.grid.getHeight(g2D, (int) (this.graph.padding - 1.0f));
        rectangle.x += this.graph.cursor.getWidth(g2D, (int) (this.graph.padding - 1.0f));
        rectangle.width -= this.graph.cursor.getWidth(g2D, (int) (this.graph.padding - 1.0f));
        // 1 while printing, 0 on screen. The value is reused as a branch selector through the
        // background and border steps.
        int flag = this.graph.printing ? 1 : 0;
        // On screen the gradient, grid and cursor are always painted. While printing, the gradient
        // is filled only when property entry 1 reads 0, with 0 passed as its default. Either way
        // flag ends up equal to the printing state.
        background: {
            if (!toggled) {
                if (flag == 0) {
                    Graph.fillGradient(g2D, rectangle, this.graph.borderColor);
                    this.graph.grid.paint(g2D, rectangle, (int) (this.graph.padding - 1.0f));
                    this.graph.cursor.paint(g2D, rectangle, (int) (this.graph.padding - 1.0f));
                    flag = this.graph.printing ? 1 : 0;
                    break background;
                }
                flag = AProperties.getInt(STRINGS[1], 0);
            }
            if (!toggled) {
                if (flag == 0) {
                    Graph.fillGradient(g2D, rectangle, this.graph.borderColor);
                }
                this.graph.grid.paint(g2D, rectangle, (int) (this.graph.padding - 1.0f));
                this.graph.cursor.paint(g2D, rectangle, (int) (this.graph.padding - 1.0f));
                flag = this.graph.printing ? 1 : 0;
            }
        }
        // While printing, a plain rectangle is drawn and a solid black 0.2 stroke is set for the
        // grid lines. On screen, a sunken 3D rectangle is drawn and flag becomes 1, so the dash
        // array has one entry: a 0.5 stroke dashed one unit on and one off.
        border: {
            if (!toggled) {
                if (flag != 0) {
                    g2D.drawRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
                    final BasicStroke bs = new BasicStroke(0.2f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 2.0f);
                    g2D.setColor(Color.black);
                    g2D.setStroke(bs);
                    if (!toggled) {
                        break border;
                    }
                }
                g2D.draw3DRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height, false);
                flag = 1;
            }
            final float[] dashes = new float[flag];
            dashes[0] = 1.0f;
            final BasicStroke bs = new BasicStroke(0.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0f, dashes, 0.0f);
            g2D.setColor(Color.black);
            g2D.setStroke(bs);
        }
        // The x and y lower bounds are widened to include the label positions; chart.xMin 0 with
        // labelY -2 gives minValue -2.
        final float minValue = Math.min(this.graph.chart.xMin, this.graph.chart.labelY);
        final float yMin = Math.min(this.graph.chart.minY, this.graph.chart.labelOffset);
        // The first vertical grid line is at chart.offsetX when it is positive. Otherwise it is
        // one chart.width step past minValue: minValue -2 with width 1 starts at -1.
        float offset = this.graph.chart.offsetX;
        float extra = 0.0f;
        float start;
        if (!toggled) {
            if (offset > extra) {
                start = this.graph.chart.offsetX;
            } else {
                offset = minValue;
                extra = this.graph.chart.width;
                start = offset + extra;
            }
        } else {
            start = offset + extra;
        }
        float gridX = start;
        // Vertical grid lines, then the vertical scale factor
        double yScale;
        // Draws a vertical line for each grid x below chart.xMax, stepping by chart.width, and
        // then leaves once with yScale set.
        while (true) {
            int scaleHeight;
            scale: {
                if (gridX < this.graph.chart.xMax) {
                    // Linear x mapping shared with the curves and markers: minValue 0, xMax 10,
                    // rectangle.x 50 and width 500 put grid x 2 at pixel 150.
                    final int lineX = rectangle.x + (int) ((gridX - minValue) * rectangle.width / (this.graph.chart.xMax - minValue));
                    g2D.drawLine(lineX, rectangle.y, lineX, rectangle.y + rectangle.height);
                    gridX += this.graph.chart.width;
                    if (toggled) {
                        scaleHeight = rectangle.height;
                        break scale;
                    }
                    if (!toggled) {
                        continue;
                    }
                }
                // yScale is pixels per value unit on a linear scale, or per decade on a log scale.
                // A height of 400 with yMin 0 and maxValue 100 gives 4; with yMin 1 and maxValue
                // 1000 on log, 400 / 3 gives about 133.3.
                scaleHeight = this.graph.logScale ? 1 : 0;
                if (!toggled) {
                    if (scaleHeight == 0) {
                        yScale = rectangle.height / (this.graph.maxValue - yMin);
                        break;
                    }
                    scaleHeight = rectangle.height;
                }
            }
            yScale = scaleHeight / (this.graph.log10(this.graph.maxValue) - this.graph.log10(yMin));
            break;
        }
        // Horizontal grid lines, linear or logarithmic
        Graph ownerGraph = this.graph;
        int tickCompare;
        // Linear scale: lines every chart.labelX above yMin, stopping below maxValue. yMin 0,
        // labelX 25 and maxValue 100 draw lines at 25, 50 and 75.
        ticks: {
            linear: {
                if (!toggled) {
                    if (!ownerGraph.logScale) {
                        float gridY = yMin + this.graph.chart.labelX;
                        while (gridY < this.graph.maxValue) {
                            final int lineY = rectangle.y + rectangle.height - (int) ((gridY - yMin) * yScale);
                            g2D.drawLine(rectangle.x, lineY, rectangle.x + rectangle.width, lineY);
                            gridY += this.graph.chart.labelX;
                            if (toggled) {
                                break linear;
                            }
                            if (toggled) {
                                break;
                            }
                        }
                        if (!toggled) {
                            break linear;
                        }
                    }
                    ownerGraph = this.graph;
                }
                // Log scale: the first tick is the next whole mantissa at or above yMin. yMin 0.25
                // gives logMin about -0.602, exponent -1 and mantissa ceil(2.51) = 3, so the first
                // tick is 0.3.
                final double logMin = ownerGraph.log10(yMin);
                double mantissa = Math.ceil(Math.pow(10.0, logMin - Math.floor(logMin)));
                double exponent = Math.floor(logMin);
                double tickValue = mantissa * Math.pow(10.0, exponent);
                while (tickValue <= this.graph.maxValue) {
                    final int lineY = rectangle.y + rectangle.height - (int) ((this.graph.log10(tickValue) - this.graph.log10(yMin)) * yScale);
                    g2D.drawLine(rectangle.x, lineY, rectangle.x + rectangle.width, lineY);
                    // Ticks advance one mantissa step within a decade, 0.3, 0.4, ... 0.9, and when
                    // the mantissa reaches 10 it rolls over to 1 in the next decade, giving 1.0,
                    // 2.0 and so on up to maxValue.
                    double factor = mantissa + 1.0;
                    mantissa = factor;
                    double power = 10.0;
                    if (!toggled) {
                        tickCompare = factor > power ? 1 : factor == power ? 0 : -1;
                        if (toggled) {
                            break ticks;
                        }
                        if (tickCompare == 0) {
                            mantissa = 1.0;
                            exponent += 1.0;
                        }
                        factor = mantissa;
                        power = Math.pow(10.0, exponent);
                    }
                    tickValue = factor * power;
                    if (toggled) {
                        break;
                    }
                }
            }
            // Both tick paths end with 0 here, so the curve index below starts at the first curve.
            tickCompare = 0;
        }
        int curve = tickCompare;
        // One pass per curve index; after the last curve, control falls through to the data-series
        // markers.
        curveLoop: while (true) {
            int curveCheck = curve;
            curveScan: while (true) {
                if (curveCheck < curves) {
                    // The stroke scales with padding: curve 0 gets padding / 6 and the rest
                    // padding / 8, so padding 12 gives 2 and 1.5 pixels.
                    float lineWidth = this.graph.padding;
                    if (toggled) {
                        break;
                    }
                    strokeWidth: {
                        if (!toggled) {
                            if (curve != 0) {
                                lineWidth /= 8.0f;
                                break strokeWidth;
                            }
                            lineWidth /= 6.0f;
                        }
                        if (toggled) {
                            lineWidth /= 8.0f;
                        }
                    }
                    g2D.setStroke(new BasicStroke(lineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
                    final double firstX = this.graph.chart.xMin;
                    // The first sample is evaluated before the loop so a chart error is caught at
                    // once; on error paint returns without drawing this or any later curve or
                    // marker.
                    final double firstY = this.graph.chart.getY(firstX, curve, this.graph.calculator);
                    if (this.graph.chart.isGetError()) {
                        return;
                    }
                    // Only curve 0 feeds the sample list, so guide arrows always refer to the
                    // first curve.
                    if (xyList != null && (!toggled && curve == 0)) {
                        xyList.add(new XYPoint(firstX, firstY));
                    }
                    // Samples run from chart.xMin to chart.xMax inclusive, spaced by
                    // chart.halfWidth: xMin 0, xMax 1 and halfWidth 0.25 give five samples.
                    final double step = this.graph.chart.halfWidth;
                    // Curve 0 is drawn in green and every other curve in dark red.
                    curveColor: {
                        otherCurve: {
                            if (!toggled) {
                                if (curve != 0) {
                                    break otherCurve;
                                }
                                g2D.setColor(new Color(0, 140, 0));
                            }
                            if (!toggled) {
                                break curveColor;
                            }
                        }
                        g2D.setColor(new Color(128, 0, 0));
                    }
                    // Sample the curve and connect the points inside the value range
                    final GeneralPath path = new GeneralPath();
                    // Set to 1 until the first in-range sample, which starts the path with moveTo.
                    int first = 1;
                    float px = 0.0f;
                    float py = 0.0f;
                    double x = this.graph.chart.xMin;
                    while (x <= this.graph.chart.xMax) {
                        final double y = this.graph.chart.getY(x, curve, this.graph.calculator);
                        // A NaN sample is neither recorded nor plotted. It ends paint only when
                        // the chart also reports an error; otherwise x just advances.
                        curveCheck = Double.isNaN(y) ? 1 : 0;
                        if (toggled) {
                            continue curveScan;
                        }
                        double base;
                        double increment;
                        advance: {
                            nextSample: {
                                if (!toggled) {
                                    if (curveCheck == 0) {
                                        position: {
                                            int check;
                                            float bottom;
                                            scaleCheck: {
                                                // Every non-NaN sample of curve 0 is recorded,
                                                // including those outside the value range, so the
                                                // guide search sees the whole sampled curve.
                                                if (xyList != null) {
                                                    check = curve;
                                                    if (toggled) {
                                                        break scaleCheck;
                                                    }
                                                    if (check == 0) {
                                                        xyList.add(new XYPoint(x, y));
                                                    }
                                                }
                                                px = (float) rectangle.x
                                                        + (float) ((x - minValue) * rectangle.width / (this.graph.chart.xMax - minValue));
                                                bottom = rectangle.y + rectangle.height;
                                                if (toggled) {
                                                    py = bottom;
                                                    break position;
                                                }
                                                py = bottom;
                                                check = this.graph.logScale ? 1 : 0;
                                            }
                                            // Converts y to a pixel height above the bottom edge;
                                            // linear with bottom 450, yMin 0 and yScale 4 puts y
                                            // 30 at pixel 330, while log uses the decade distance
                                            // from yMin instead.
                                            if (check == 0) {
                                                py -= (float) ((y - yMin) * yScale);
                                                if (toggled) {
                                                    bottom = py - (float) ((this.graph.log10(y) - this.graph.log10(yMin)) * yScale);
                                                    py = bottom;
                                                }
                                            } else {
                                                bottom = py - (float) ((this.graph.log10(y) - this.graph.log10(yMin)) * yScale);
                                                py = bottom;
                                            }
                                        }
                                        // Only samples between chart.minY and graph.maxValue
                                        // inclusive join the path; px and py are still updated for
                                        // the others.
                                        base = y;
                                        increment = this.graph.chart.minY;
                                        if (!toggled) {
                                            if (base >= increment) {
                                                base = y;
                                                increment = this.graph.maxValue;
                                                if (toggled) {
                                                    break advance;
                                                }
                                                if (base <= increment) {
                                                    // The first in-range sample starts the path and each
                                                    // later one extends it with lineTo. Skipped samples
                                                    // do not restart it, so the line joins the in-range
                                                    // samples on either side of a gap.
                                                    int move = first;
                                                    segment: {
                                                        if (!toggled) {
                                                            if (move == 0) {
                                                                break segment;
                                                            }
                                                            move = 0;
                                                        }
                                                        first = move;
                                                        path.moveTo(px, py);
                                                        if (!toggled) {
                                                            break nextSample;
                                                        }
                                                    }
                                                    path.lineTo(px, py);
                                                }
                                            }
                                            break nextSample;
                                        }
                                        break advance;
                                    }
                                    // Reached only for NaN samples; a chart error at this point
                                    // ends paint.
                                    curveCheck = this.graph.chart.isGetError() ? 1 : 0;
                                }
                                if (curveCheck != 0) {
                                    return;
                                }
                            }
                            // Both the plotted and the skipped paths meet here to step x by
                            // halfWidth.
                            base = x;
                            increment = step;
                        }
                        x = base + increment;
                        if (toggled) {
                            break;
                        }
                    }
                    // When no sample falls in range the path is empty and nothing is drawn for
                    // this curve.
                    g2D.draw(path);
                    // The label sits in the right-hand strip at the height of the last non-NaN
                    // sample, shifted down by the label's descent so its text lines up with where
                    // the curve ends.
                    final String label = this.graph.chart.getCurveLabel(curve);
                    if (!toggled) {
                        if (label != null && label.length() > 0) {
                            g2D.setFont(labelFont);
                            g2D.setColor(Color.black);
                            g2D.drawString(label, rectangle.x + rectangle.width + symbolOffset,
                                    py + labelFont.getLineMetrics(label, fontRenderContext).getDescent());
                        }
                        ++curve;
                    }
                    if (!toggled) {
                        continue curveLoop;
                    }
                }
                // With no data series, painting stops after the curves.
                if (this.graph.graphData == null) {
                    return;
                }
                break;
            }
            // Plot the data series markers
            final BasicStroke markerStroke = new BasicStroke(this.graph.padding / 5.0f);
            g2D.setStroke(markerStroke);
            final BasicStroke symbolStroke = new BasicStroke(this.graph.padding / 7.0f);
            int series = 0;
            seriesLoop: while (true) {
                int seriesCheck = series;
                // Walks each series in order, fetching its symbol code once and then visiting
                // every point in that series.
                seriesScan: while (seriesCheck < this.graph.graphData.getSeriesCount()) {
                    final int symbol = this.graph.graphData.getSymbol(series);
                    if (toggled) {
                        return;
                    }
                    int index = 0;
                    while (index < this.graph.graphData.getSeriesLength(series)) {
                        final XYPoint point = this.graph.graphData.getPoint(series, index);
                        if (!toggled) {
                            final double pointX = point.getX();
                            final double lowerX = this.graph.chart.xMin;
                            // Points with x below chart.xMin are skipped, and the next check skips
                            // those above chart.xMax; points exactly on either bound are kept.
                            seriesCheck = pointX < lowerX ? -1 : pointX == lowerX ? 0 : 1;
                            if (toggled) {
                                continue seriesScan;
                            }
                            marker: {
                                if (seriesCheck >= 0) {
                                    final double markerX = point.getX();
                                    final double upperX = this.graph.chart.xMax;
                                    int check = markerX > upperX ? 1 : markerX == upperX ? 0 : -1;
                                    if (!toggled) {
                                        if (check > 0 && !toggled) {
                                            break marker;
                                        }
                                        // A point is red only when it is both the current x and
                                        // the current y; every other point is blue.
                                        check = point.isCurrentX() ? 1 : 0;
                                    }
                                    markerColor: {
                                        if (!toggled) {
                                            if (check == 0) {
                                                g2D.setColor(Color.blue);
                                                break markerColor;
                                            }
                                            check = point.isCurrentY() ? 1 : 0;
                                        }
                                        if (check != 0) {
                                            g2D.setColor(Color.red);
                                            if (toggled) {
                                                g2D.setColor(Color.blue);
                                            }
                                        } else {
                                            g2D.setColor(Color.blue);
                                        }
                                    }
                                    // Points with a NaN x or y get no marker at all.
                                    int state = Double.isNaN(point.x) ? 1 : 0;
                                    if (!toggled) {
                                        if (state != 0) {
                                            break marker;
                                        }
                                        state = Double.isNaN(point.y) ? 1 : 0;
                                    }
                                    if (!toggled) {
                                        if (state != 0 && !toggled) {
                                            break marker;
                                        }
                                        // Range points carry a second y value and are drawn as a
                                        // vertical bar instead of a symbol.
                                        state = point instanceof XY2Point ? 1 : 0;
                                    }
                                    if (!toggled) {
                                        if (state != 0) {
                                            // Range point: vertical bar with end caps
                                            final XY2Point rangePoint = (XY2Point) point;
                                            // Each series is shifted right by series times the
                                            // marker stroke width plus one pixel, so bars at the
                                            // same x do not cover each other; series 2 with a
                                            // 2-pixel stroke moves 5 pixels.
                                            final float xPos = (float) rectangle.x
                                                    + (float) ((rangePoint.x - minValue) * rectangle.width / (this.graph.chart.xMax - minValue))
                                                    + (series * markerStroke.getLineWidth() + 1.0f);
                                            final double low = rangePoint.y;
                                            final double bound = this.graph.chart.minY;
                                            // A lower value below chart.minY is raised to
                                            // chart.minY on the point object itself, so the stored
                                            // data is changed, not just the drawing.
                                            int cmp = low < bound ? -1 : low == bound ? 0 : 1;
                                            if (!toggled) {
                                                if (cmp < 0) {
                                                    rangePoint.setY(this.graph.chart.minY);
                                                }
                                                // cmp is reused to hold the bottom pixel row, and
                                                // both bar ends are measured up from it.
                                                cmp = rectangle.y + rectangle.height;
                                            }
                                            float yLow = cmp;
                                            float yHigh = yLow;
                                            if (!toggled) {
                                                if (!this.graph.logScale) {
                                                    // Both ends use the same linear or log mapping as
                                                    // the curves, from yMin with yScale.
                                                    yLow -= (float) ((rangePoint.y - yMin) * yScale);
                                                    yHigh -= (float) ((rangePoint.y2 - yMin) * yScale);
                                                    if (toggled) {
                                                        yLow -= (float) ((this.graph.log10(rangePoint.y) - this.graph.log10(yMin)) * yScale);
                                                        yHigh -= (float) ((this.graph.log10(rangePoint.y2) - this.graph.log10(yMin)) * yScale);
                                                    }
                                                } else {
                                                    yLow -= (float) ((this.graph.log10(rangePoint.y) - this.graph.log10(yMin)) * yScale);
                                                    yHigh -= (float) ((this.graph.log10(rangePoint.y2) - this.graph.log10(yMin)) * yScale);
                                                }
                                            } else {
                                                yHigh -= (float) ((this.graph.log10(rangePoint.y2) - this.graph.log10(yMin)) * yScale);
                                            }
                                            // The bar is drawn as two symbolLen-wide caps at the
                                            // low and high values joined by a vertical line.
                                            g2D.setStroke(symbolStroke);
                                            g2D.draw(new Line2D.Float(xPos - symbolOffset, yLow, xPos + symbolOffset, yLow));
                                            g2D.draw(new Line2D.Float(xPos - symbolOffset, yHigh, xPos + symbolOffset, yHigh));
                                            g2D.draw(new Line2D.Float(xPos, yLow, xPos, yHigh));
                                            // Range points finish here and never get a symbol or a
                                            // guide arrow.
                                            if (!toggled) {
                                                break marker;
                                            }
                                        }
                                        // For the chart type that keeps a sample list, symbols are
                                        // skipped and the point gets a guide arrow instead.
                                        state = this.graph.chart.type.equals(STRINGS[0]) ? 1 : 0;
                                    }
                                    symbolMarker: {
                                        if (!toggled) {
                                            if (state != 0) {
                                                break symbolMarker;
                                            }
                                            // state is reused to hold the left pixel edge for the
                                            // x mapping.
                                            state = rectangle.x;
                                        }
                                        final float xPos = (float) state
                                                + (float) ((point.x - minValue) * rectangle.width / (this.graph.chart.xMax - minValue));
                                        final double pointY = point.y;
                                        final double bound = this.graph.chart.minY;
                                        // As with range bars, a y below chart.minY is raised to
                                        // chart.minY on the point itself before it is mapped.
                                        int cmp = pointY < bound ? -1 : pointY == bound ? 0 : 1;
                                        if (!toggled) {
                                            if (cmp < 0) {
                                                point.setY(this.graph.chart.minY);
                                            }
                                            cmp = rectangle.y + rectangle.height;
                                        }
                                        float yPos = cmp;
                                        markerY: {
                                            if (!toggled) {
                                                // The same linear or log y mapping as the curves,
                                                // measured up from the bottom edge.
                                                if (this.graph.logScale) {
                                                    yPos -= (float) ((this.graph.log10(point.y) - this.graph.log10(yMin)) * yScale);
                                                    break markerY;
                                                }
                                                yPos -= (float) ((point.y - yMin) * yScale);
                                            }
                                            if (toggled) {
                                                yPos -= (float) ((this.graph.log10(point.y) - this.graph.log10(yMin)) * yScale);
                                            }
                                        }
                                        symbolDrawn: {
                                            plusSymbol: {
                                                diamondSymbol: {
                                                    circleSymbol: {
                                                        // Symbol codes: 2 draws a triangle, 3 a circle, 4 a
                                                        // square, 5 a diamond, and any other value a plus
                                                        // sign, all symbolLen across and centred on the
                                                        // point.
                                                        switch (symbol) {
                                                            case 2:
                                                                break;
                                                            case 3:
                                                                break circleSymbol;
                                                            case 4:
                                                                g2D.draw(new Rectangle2D.Float(xPos - symbolOffset, yPos - symbolOffset, symbolLen, symbolLen));
                                                                if (toggled) {
                                                                    break;
                                                                }
                                                                break symbolDrawn;
                                                            case 5:
                                                                break diamondSymbol;
                                                            default:
                                                                break plusSymbol;
                                                        }
                                                        // Upward-pointing triangle with its base
                                                        // symbolOffset below the centre and its apex
                                                        // symbolOffset above it.
                                                        final GeneralPath triangle = new GeneralPath();
                                                        triangle.moveTo(xPos - symbolOffset, yPos + symbolOffset);
                                                        triangle.lineTo(xPos + symbolOffset, yPos + symbolOffset);
                                                        triangle.lineTo(xPos, yPos - symbolOffset);
                                                        triangle.lineTo(xPos - symbolOffset, yPos + symbolOffset);
                                                        g2D.draw(triangle);
                                                        if (!toggled) {
                                                            break symbolDrawn;
                                                        }
                                                    }
                                                    // A full 360-degree arc of closure type 1
                                                    // (Arc2D.CHORD) traces a whole circle.
                                                    g2D.draw(new Arc2D.Float(xPos - symbolOffset, yPos - symbolOffset, symbolLen, symbolLen, 0.0f, 360.0f, 1));
                                                    if (!toggled) {
                                                        break symbolDrawn;
                                                    }
                                                }
                                                // Diamond through the four points symbolOffset left,
                                                // above, right and below the centre.
                                                final GeneralPath diamond = new GeneralPath();
                                                diamond.moveTo(xPos - symbolOffset, yPos);
                                                diamond.lineTo(xPos, yPos - symbolOffset);
                                                diamond.lineTo(xPos + symbolOffset, yPos);
                                                diamond.lineTo(xPos, yPos + symbolOffset);
                                                diamond.lineTo(xPos - symbolOffset, yPos);
                                                g2D.draw(diamond);
                                                if (!toggled) {
                                                    break symbolDrawn;
                                                }
                                            }
                                            // The default plus sign is a horizontal and a vertical
                                            // stroke crossing at the point.
                                            g2D.draw(new Line2D.Float(xPos - symbolOffset, yPos, xPos + symbolOffset, yPos));
                                            g2D.draw(new Line2D.Float(xPos, yPos - symbolOffset, xPos, yPos + symbolOffset));
                                        }
                                        if (!toggled) {
                                            break marker;
                                        }
                                    }
                                    // Guide from the sampled curve to the marker
                                    if (xyList != null) {
                                        final double targetX = point.x;
                                        final double targetY = point.y;
                                        // An empty sample list ends paint entirely, leaving any
                                        // later points and series undrawn.
                                        if (xyList.size() == 0) {
                                            return;
                                        }
                                        // 0.0 marks a value not yet found, so a curve value of
                                        // exactly 0 is treated like a miss and the search keeps
                                        // going.
                                        double curveY = 0.0;
                                        double curveX = 0.0;
                                        int sample = 0;
                                        int cmp;
                                        while (true) {
                                            // Scans consecutive sample pairs once and fills curveY
                                            // and curveX from the first pair that brackets the
                                            // target.
                                            if (sample < xyList.size() - 1) {
                                                final XYPoint left = xyList.get(sample);
                                                final XYPoint right = xyList.get(sample + 1);
                                                cmp = curveY > 0.0 ? 1 : curveY == 0.0 ? 0 : -1;
                                                if (toggled) {
                                                    break;
                                                }
                                                findCurveY: {
                                                    if (!toggled) {
                                                        // curveY: when the target x is at or before the left
                                                        // sample, the left y is taken. Otherwise, if the
                                                        // target lies before the right sample, y is
                                                        // interpolated: between (1, 10) and (3, 30), target
                                                        // x 2 gives 20.
                                                        if (cmp == 0) {
                                                            final double leftX = left.x;
                                                            cmp = targetX < leftX ? -1 : targetX == leftX ? 0 : 1;
                                                            if (!toggled) {
                                                                if (cmp <= 0) {
                                                                    curveY = left.y;
                                                                    if (!toggled) {
                                                                        cmp = curveX > 0.0 ? 1 : curveX == 0.0 ? 0 : -1;
                                                                        break findCurveY;
                                                                    }
                                                                }
                                                                final double leftXAgain = left.x;
                                                                cmp = targetX > leftXAgain ? 1 : targetX == leftXAgain ? 0 : -1;
                                                            }
                                                            if (!toggled) {
                                                                if (cmp > 0) {
                                                                    final double rightX = right.x;
                                                                    cmp = targetX < rightX ? -1 : targetX == rightX ? 0 : 1;
                                                                    if (!toggled) {
                                                                        if (cmp < 0) {
                                                                            curveY = left.y + (targetX - left.x)
                                                                                    * (right.y - left.y)
                                                                                    / (right.x - left.x);
                                                                        }
                                                                        cmp = curveX > 0.0 ? 1 : curveX == 0.0 ? 0 : -1;
                                                                    }
                                                                } else {
                                                                    cmp = curveX > 0.0 ? 1 : curveX == 0.0 ? 0 : -1;
                                                                }
                                                            }
                                                        } else {
                                                            cmp = curveX > 0.0 ? 1 : curveX == 0.0 ? 0 : -1;
                                                        }
                                                    }
                                                }
                                                // curveX: when the target y is at or below the left
                                                // sample's y, the left x is taken. Otherwise, if the
                                                // target is below the right y, x is interpolated:
                                                // between (1, 10) and (3, 30), target y 25 gives
                                                // 2.5.
                                                findCurveX: {
                                                    if (!toggled) {
                                                        if (cmp != 0) {
                                                            break findCurveX;
                                                        }
                                                        final double leftY = left.y;
                                                        cmp = targetY < leftY ? -1 : targetY == leftY ? 0 : 1;
                                                    }
                                                    if (!toggled) {
                                                        if (cmp <= 0) {
                                                            curveX = left.x;
                                                            if (!toggled) {
                                                                break findCurveX;
                                                            }
                                                        }
                                                        final double leftYAgain = left.y;
                                                        cmp = targetY > leftYAgain ? 1 : targetY == leftYAgain ? 0 : -1;
                                                    }
                                                    double origin;
                                                    double delta;
                                                    if (!toggled) {
                                                        if (cmp <= 0) {
                                                            break findCurveX;
                                                        }
                                                        origin = targetY;
                                                        delta = right.y;
                                                        if (toggled) {
                                                            curveX = origin + delta;
                                                            break findCurveX;
                                                        }
                                                        cmp = origin < delta ? -1 : origin == delta ? 0 : 1;
                                                    }
                                                    if (cmp < 0) {
                                                        origin = left.x;
                                                        delta = (right.x - left.x) * (targetY - left.y)
                                                                / (right.y - left.y);
                                                        curveX = origin + delta;
                                                    }
                                                }
                                                sample++;
                                                if (!toggled) {
                                                    continue;
                                                }
                                            }
                                            cmp = curveY > 0.0 ? 1 : curveY == 0.0 ? 0 : -1;
                                            break;
                                        }
                                        // If the scan never found a value, the last sample's y,
                                        // and likewise its x, stand in for it.
                                        if (!toggled) {
                                            if (cmp == 0) {
                                                curveY = xyList.get(xyList.size() - 1).y;
                                            }
                                            cmp = curveX > 0.0 ? 1 : curveX == 0.0 ? 0 : -1;
                                        }
                                        if (!toggled) {
                                            if (cmp == 0) {
                                                curveX = xyList.get(xyList.size() - 1).x;
                                            }
                                            // The guide maps x from chart.xMin rather than
                                            // minValue: xMin 0, xMax 10, rectangle.x 50 and width
                                            // 500 place target x 4 at pixel 250.
                                            cmp = rectangle.x + (int) ((targetX - this.graph.chart.xMin) * rectangle.width
                                                    / (this.graph.chart.xMax - this.graph.chart.xMin));
                                        }
                                        final int startX = cmp;
                                        // startY is the curve's value at the point's x, mapped
                                        // from chart.minY rather than yMin, linearly or on log10
                                        // to match the scale mode.
                                        int startY = rectangle.y + rectangle.height;
                                        int logFlag = this.graph.logScale ? 1 : 0;
                                        if (!toggled) {
                                            if (logFlag == 0) {
                                                startY -= (int) ((curveY - this.graph.chart.minY) * yScale);
                                                if (toggled) {
                                                    logFlag = startY - (int) ((this.graph.log10(curveY) - this.graph.log10(this.graph.chart.minY)) * yScale);
                                                    startY = logFlag;
                                                }
                                            } else {
                                                logFlag = startY - (int) ((this.graph.log10(curveY) - this.graph.log10(this.graph.chart.minY)) * yScale);
                                                startY = logFlag;
                                            }
                                        } else {
                                            startY = logFlag;
                                        }
                                        // The end point is where the curve reaches the point's y:
                                        // x from curveX and y from the point's own value.
                                        final int endX = rectangle.x + (int) ((curveX - this.graph.chart.xMin) * rectangle.width
                                                / (this.graph.chart.xMax - this.graph.chart.xMin));
                                        int endY = rectangle.y + rectangle.height;
                                        int endLogFlag = this.graph.logScale ? 1 : 0;
                                        if (!toggled) {
                                            if (endLogFlag == 0) {
                                                endY -= (int) ((targetY - this.graph.chart.minY) * yScale);
                                                if (toggled) {
                                                    endLogFlag = endY - (int) ((this.graph.log10(targetY) - this.graph.log10(this.graph.chart.minY)) * yScale);
                                                    endY = endLogFlag;
                                                }
                                            } else {
                                                endLogFlag = endY - (int) ((this.graph.log10(targetY) - this.graph.log10(this.graph.chart.minY)) * yScale);
                                                endY = endLogFlag;
                                            }
                                        } else {
                                            endY = endLogFlag;
                                        }
                                        // endY is kept inside the plot's vertical range, and the
                                        // lower check is skipped once it has been raised to the
                                        // top edge.
                                        int clampValue = endY;
                                        int limit = rectangle.y;
                                        clamped: {
                                            clampEnd: {
                                                if (!toggled) {
                                                    if (clampValue < limit) {
                                                        endY = rectangle.y;
                                                        if (!toggled) {
                                                            break clampEnd;
                                                        }
                                                    }
                                                    clampValue = endY;
                                                    if (toggled) {
                                                        break clamped;
                                                    }
                                                    limit = rectangle.y + rectangle.height;
                                                }
                                                if (clampValue > limit) {
                                                    endY = rectangle.y + rectangle.height;
                                                }
                                            }
                                            g2D.setStroke(symbolStroke);
                                            // A filled dot of diameter symbolLen marks the start
                                            // point on the curve.
                                            g2D.fillOval(startX - (int) symbolOffset, startY - (int) symbolOffset, (int) symbolLen, (int) symbolLen);
                                            clampValue = 3;
                                        }
                                        // clampValue is 3 here, sizing the arrowhead arrays to one
                                        // tip and two base corners.
                                        final int[] xPoints = new int[clampValue];
                                        final int[] yPoints = new int[3];
                                        arrowHead: {
                                            if (!toggled) {
                                                // When the start is above the end on screen, the
                                                // guide runs across then down and the arrowhead
                                                // points down onto the end. Otherwise it runs up or
                                                // down first, then across, and the arrowhead points
                                                // right with its tip at the end.
                                                if (startY < endY) {
                                                    g2D.drawLine(startX, startY, endX, startY);
                                                    g2D.drawLine(endX, startY, endX, endY);
                                                    xPoints[0] = endX - (int) symbolOffset;
                                                    yPoints[0] = endY - (int) symbolLen;
                                                    xPoints[1] = endX + (int) symbolOffset;
                                                    yPoints[1] = endY - (int) symbolLen;
                                                    if (!toggled) {
                                                        break arrowHead;
                                                    }
                                                }
                                                g2D.drawLine(startX, startY, startX, endY);
                                                g2D.drawLine(startX, endY, endX, endY);
                                                xPoints[0] = endX - (int) symbolLen;
                                                yPoints[0] = endY - (int) symbolOffset;
                                                xPoints[1] = endX - (int) symbolLen;
                                            }
                                            yPoints[1] = endY + (int) symbolOffset;
                                        }
                                        xPoints[2] = endX;
                                        yPoints[2] = endY;
                                        g2D.fillPolygon(xPoints, yPoints, 3);
                                    }
                                }
                            }
                            // Next point in this series.
                            index++;
                        }
                        if (toggled) {
                            break;
                        }
                    }
                    // Next series; the inner scan resets when the series loop repeats.
                    series++;
                    if (toggled) {
                        break;
                    }
                    continue seriesLoop;
                }
                // The stroke saved at the start is restored only here, after every series has been
                // painted.
                g2D.setStroke(oldStroke);
                return;
            }
        }
    }
}
