/*
 * Draws x-axis tick labels centred under their ticks below the plot rectangle and reports the
 * strip height they need; paint checks the axis.max label against the tick spacing to decide
 * whether to label every other tick.
 */
package com.miroria.api.chart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;

class BottomAxisPainter extends AxisLabelPainter {
    final EmptyGraph owner;

    public BottomAxisPainter(EmptyGraph owner, AxisScale axis) {
        super(owner, axis);
        this.owner = owner;
    }

    public void paint(Graphics g, Rectangle bounds, float fontSize) {
        super.setFontSize(fontSize);
        g.setFont(this.font);
        g.setColor(Color.black);
        Graphics2D g2 = (Graphics2D)g;
        FontRenderContext fc = g2.getFontRenderContext();
        double skip = this.axis.step;
        double origin = Math.min(this.axis.start, this.axis.min);
        String txt = this.axis.formatLabel(this.axis.max);
        LineMetrics lm = this.font.getLineMetrics(txt, fc);
        // The baseline is the plot's bottom edge plus the font ascent plus a 4 px gap.
        double y = (double)((float)(bounds.y + bounds.height) + lm.getAscent() + 4.0F);
        Rectangle2D r = this.font.getStringBounds(txt, fc);
        double tick = (float)r.getWidth();
        if (!Chart.toggled) {
            // widen the spacing when labels would overlap
            if (tick >= (this.axis.step * (double)bounds.width / (this.axis.max - this.axis.min)) - 2.0) {
                skip *= 2.0;
            }
        }
        tick = this.axis.start;

        for(; tick <= this.axis.max; tick += skip) {
            txt = this.axis.formatLabel(tick);
            r = this.font.getStringBounds(txt, fc);
            // E.g. bounds.x 50, width 400, origin 0, max 100, tick 25 and a 10 px label give 50 +
            // 100 - 5 = 145.
            double x = (double)bounds.x + (tick - origin) * (double)bounds.width / (this.axis.max - origin) - r.getWidth() / 2.0;
            g2.drawString(txt, (float)x, (float)y);
            // When Chart.toggled is set, only the first label is drawn.
            if (Chart.toggled) {
                break;
            }
        }

    }

    public int getHeight(Graphics graph, int fontSize) {
        Graphics2D g2 = (Graphics2D)graph;
        FontRenderContext fc = g2.getFontRenderContext();
        super.setFontSize((float)fontSize);
        LineMetrics lm = this.font.getLineMetrics("1", fc);
        // One line of the font, measured on a digit, plus 6 px of padding.
        return (int)lm.getHeight() + 6;
    }
}
