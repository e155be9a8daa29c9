/*
 * Draws y-axis tick labels right-aligned just left of the plot rectangle, each vertically centred
 * on its tick, and reports the label column width; paint checks label height against tick spacing,
 * then walks the ticks from axis.start to axis.max.
 */
package com.miroria.api.chart;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;

class LeftAxisPainter extends AxisLabelPainter {
    final EmptyGraph owner;

    public LeftAxisPainter(EmptyGraph owner, AxisScale axis) {
        super(owner, axis);
        this.owner = owner;
    }

    @Override
    protected void setFontSize(float fontSize) {
        if (!Chart.toggled) {
            if (this.fontSize == fontSize) {
                return;
            }
            this.fontSize = fontSize;
        }
        this.font = EmptyGraph.tickFont.deriveFont(Font.PLAIN, fontSize);
    }

    public void paint(Graphics g, Rectangle bounds, float fontSize) {
        this.setFontSize(fontSize);
        g.setFont(this.font);
        g.setColor(Color.black);
        Graphics2D g2 = (Graphics2D)g;
        FontRenderContext fc = g2.getFontRenderContext();
        double skip = this.axis.step;
        // The right edge of every label; each text is shifted left by its own width when drawn.
        double x = (double)(bounds.x - 4);
        double origin = Math.min(this.axis.start, this.axis.min);
        String txt = this.axis.formatLabel(this.axis.max);
        LineMetrics lm = this.font.getLineMetrics(txt, fc);
        double tick = lm.getHeight();
        if (!Chart.toggled) {
            // E.g. step 10 over a 100-unit range in 300 px spaces ticks 30 px apart; a 33 px tall
            // label meets 33 >= 32, so the step stored on the shared axis is doubled.
            if (tick >= 2.0 + this.axis.step * (double)bounds.height / (this.axis.max - this.axis.min)) {
                this.axis.step *= 2.0;
            }
        }
        tick = this.axis.start;

        for(; tick <= this.axis.max; tick += skip) {
            txt = this.axis.formatLabel(tick);
            // Pixel y falls as the value rises; e.g. y 20, height 300, origin 0, max 100, tick 50
            // gives 170, then subtracting the strikethrough offset moves the baseline so the
            // text's middle sits on the tick.
            double y = (double)bounds.y + (double)bounds.height - (tick - origin) * (double)bounds.height / (this.axis.max - origin) - (double)this.font.getLineMetrics(txt, fc).getStrikethroughOffset();
            Rectangle2D r = this.font.getStringBounds(txt, fc);
            g2.drawString(txt, (float)(x - r.getWidth()), (float)y);
            if (Chart.toggled) {
                break;
            }
        }

    }

    public int getWidth(Graphics g, float fontSize) {
        this.setFontSize(fontSize);
        Graphics2D g2 = (Graphics2D)g;
        FontRenderContext fc = g2.getFontRenderContext();
        String txt = this.axis.formatLabel(this.axis.max);
        // Reserves the width of the axis.max label plus 6 px.
        return (int)this.font.getStringBounds(txt, fc).getWidth() + 6;
    }
}
