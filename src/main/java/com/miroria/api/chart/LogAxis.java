package com.miroria.api.chart;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;

/**
 * This class handles logarithmic axes.
 * 
 */
class LogAxis extends GraphAxisScale {
	/** True if text should be draw in a smaller size. */
    boolean shrink;

    /**
     * Constructs a logarithmic axis.
     * @param graph the graph
     * @param start_v start value
     * @param stop_v stop value
     * @param strt_tick start tick
     * @param dlt_tick delta tick
     * @param shrink shrink font
     */
    public LogAxis(Graph graph, float start_v, float stop_v, float strt_tick, float dlt_tick, boolean shrink) {
        super(graph, start_v, stop_v, strt_tick, dlt_tick);
        this.shrink = shrink;
    }

    /**
     * Sets the font size.
     * @param fontSize the font size
     */
    @Override
    protected void setFontSize(float fontSize) {
        // fontSize keeps the requested size, so the cache check ignores the 1 pt shrink.
        if (this.fontSize != fontSize) {
            this.fontSize = fontSize;
        	font = Graph.tickFont.deriveFont(Font.PLAIN, 
            	fontSize - (this.shrink ? 1f : 0f));
        }
    }

    /**
     * Paints the axis.
     * 
     * @param g the graphics context
     * @param rect the rectangle to paint into
     * @param fontSize the font size
     */
	public void paint(Graphics g, Rectangle rect, float fontSize) {
		setFontSize(fontSize);
        g.setFont(font);
        g.setColor(Color.black);
        Graphics2D g2 = (Graphics2D)g;
        FontRenderContext frc = g2.getFontRenderContext();

        float d_v = interval;
        // Labels are right-aligned so they end 4 px left of the axis rectangle.
        float x = rect.x  - 4f;
        float strt_v = Math.min(start, min);

        String s= format.format(max);
        LineMetrics metrics = font.getLineMetrics(s, frc);
        float textHeight = (float)metrics.getHeight();
        // The pixel height of one tick interval.
        float yheight = rect.height * interval / (this.max - min);
        float y_height = yheight + 2f;

        // widen the tick step used for this paint when the labels are too tall
        if (textHeight >= y_height) d_v = interval * 2f;
        // Without shrink, labels are spaced linearly at d_v from start up to max.
        if (!shrink) {
		float v = start;
		while (v <= max) {

            String d = format.format(v);
            // strt_v maps to the bottom edge and max to the top.
            float y = rect.y + rect.height - (v - strt_v) * rect.height
					/ (max - strt_v);

            metrics = font.getLineMetrics(d, frc);
            // The baseline is moved by the strikethrough offset so the middle of the label, not
            // its baseline, lines up with the tick.
            y -= metrics.getStrikethroughOffset();
            Rectangle2D bounds = font.getStringBounds(d, frc);

            g2.drawString(d, (float)(x - bounds.getWidth()), y);
            v += d_v;
        }
            return;
	}
        // logarithmic ticks at 1 to 5 times each power of ten
        double d = graph.log10(start);
        double toggle = Math.pow(10.0, d - Math.floor(d));
        toggle = Math.ceil(toggle);
        double max_v = Math.pow(10.0, Math.floor(d));
        double v = toggle * max_v;
        float y0 = rect.y + rect.height;
        double scale = rect.height / (graph.log10(max) - graph.log10(strt_v));
        while (v <= max) {

            String d_s = format.format(v);

            float y = y0 - (float) ((graph.log10(v) - graph.log10(strt_v)) * scale);

            metrics = font.getLineMetrics(d_s, frc);
            y -= metrics.getStrikethroughOffset();

            Rectangle2D bounds = font.getStringBounds(d_s, frc);

            g2.drawString(d_s, (float)(x - bounds.getWidth()), y);

            // Multipliers run from 1 to 5 and then move up a decade. For example, toggle 3 with
            // max_v 10 gives 30, 40, 50, then 100, 200 and so on. Multipliers 6 to 9 are never
            // labelled.
            toggle++;
            if (toggle > 5) {
                toggle = 1;
                max_v = Math.pow(10.0, Math.floor(d + 1.0));
                d = Math.floor(d);
                d = d + 1.0;
            }
            v = toggle * max_v;
        }
    }

    /**
     * Returns the desired width of text.
     * @param g the graphics context
     * @param fontSize the font size
     * @return the desired width of text
     */
    public int getWidth(Graphics g, float fontSize) {
        setFontSize(fontSize);
        Graphics2D g2 = (Graphics2D)g;
        FontRenderContext frc = g2.getFontRenderContext();
        String s = format.format(max);
		Rectangle2D bounds = font.getStringBounds(s, frc);
        // The width of the max label plus 6 px padding.
        return (int)(bounds.getWidth()) + 6;
    }

    /**
     * Adjust the limits.
     * 
     * @param n new limit
     */
    public void adjust(float n) {
    	// Only max changes. The fraction digits and the format keep the values set in the
    	// constructor.
    	max = n;
    }

}
