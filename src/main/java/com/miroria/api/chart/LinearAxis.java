package com.miroria.api.chart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;

/**
 * This class handles linear scale axes.
 * 
 */
class LinearAxis extends GraphAxisScale {

    /**
     * Constructs a linear axis object.
     * 
     * @param graph the graph
     * @param start_v the start value
     * @param stop_v the end value
     * @param strt_tick the start tick
     * @param dlt_tick the delta tick
     */
    public LinearAxis(Graph graph, float start_v, float stop_v, float strt_tick, float dlt_tick) {
        super(graph, start_v, stop_v, strt_tick, dlt_tick);
    }

    /**
     * Paints the axis. If the tick labels are wider than the space between
     * two ticks, only every other tick is labelled so the labels don't overlap.
     * 
     * @param g the graphics context
     * @param rect the rectangle to draw to
     * @param fontSize the font size
     */
    public void paint(Graphics g, Rectangle rect, float fontSize) {
        super.setFontSize(fontSize);
        g.setFont(font);
        g.setColor(Color.black);
        Graphics2D g2 = (Graphics2D)g;
        FontRenderContext frc = g2.getFontRenderContext();

        float d_v = interval;
        // Ticks are placed from the lower of the first tick and the axis minimum, so that value
        // lands at rect.x and max lands at the right edge.
        float strt_v = Math.min(start, min);

        // The label for max stands in for the widest label.
        String s = format.format(max);
        LineMetrics metrics = font.getLineMetrics(s, frc);
        // The labels sit below the rectangle, with a 4 px gap above the glyph tops.
        float ypos = rect.y + rect.height + metrics.getAscent() + 4f;
        Rectangle2D bounds = font.getStringBounds(s, frc);

        float test = (float) bounds.getWidth();   // width of the widest label
        // For example, width 400, interval 10 and range 0..100 give 400 * 10 / 100 - 2 = 38 px per
        // tick.
        float test2 = rect.width *this.interval / (this.max - this.min) - 2; // space available between two ticks

        if (test >= test2) {
        	// Only the local step is doubled, so the stored interval is left unchanged.
        	d_v = d_v * 2f;   // label every other tick to leave a gap
		}

        float v = start;
        // The interval must be positive, or this loop never ends.
        while (v <= max) {

            String d = format.format(v);

            bounds = font.getStringBounds(d, frc);
            float left_offset = (float) bounds.getWidth(); // get display size
                                                            // for centering
            float x = rect.x + (v -  strt_v) * rect.width /
					(this.max - strt_v);

            float centered_x = x - left_offset / 2f;

            g2.drawString(d, centered_x, ypos);
            v += d_v;
        }

    }

    /**
     * Returns the desired height of the tick text.
     * @param g the graphics context
     * @param fontSize the font size
     * @return the desired height
     */
    public int getHeight(Graphics g, int fontSize) {
        Graphics2D g2 = (Graphics2D)g;
        FontRenderContext frc = g2.getFontRenderContext();
        super.setFontSize(fontSize);

        // Uses the line height of "1" plus 6 px padding, whatever the labels say.
        LineMetrics metrics = font.getLineMetrics("1", frc);
        return (int) metrics.getHeight() + 6;
    }


}
