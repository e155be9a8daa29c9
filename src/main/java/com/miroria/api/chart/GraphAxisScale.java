package com.miroria.api.chart;

import java.awt.Font;
import java.text.NumberFormat;

/**
 * This abstract base class provides basic functionality for a graph scale.
 * Derived classes render the scale, e.g. with
 * <CODE>paint(Graphics g, Rectangle rect, float fontSize)</CODE>, which renders
 * the scale in <CODE>rect</CODE> box using a text <CODE>fontSize</CODE>
 * points.
 */
abstract class GraphAxisScale {
    /** The starting value of the scale. */
    protected float min;

    /** The ending value of the scale. */
    protected float max;

    /** The starting value of the first tick mark. */
    protected float start;

    /** The interval between tick marks. */
    protected float interval;
    
    /**
     * Decimal places shown on tick labels, from 0 to 5, set once by the constructor.
     */
    protected int fractionDigits;

    /** The font size. */
    protected float fontSize;

    /** The font. */
    protected Font font;

    /** The NumberFormat instance holding the formater for this axis. */
    protected NumberFormat format;
    
    /** This is the graph we are contained in. */
    final Graph graph;

    /**
     * Constructor.
     * 
     * @param graph the graph
     * @param start_v	start value
     * @param stop_v	stop value
     * @param strt_tick	start value ticks
     * @param dlt_tick	difference between ticks
     */
    public GraphAxisScale(Graph graph, float start_v, float stop_v, float strt_tick, float dlt_tick) {
    	this.graph = graph;
        // -1 makes the first setFontSize call derive a font. Until then font is null.
        fontSize = -1;
        min = start_v;
        max = stop_v;
        interval = dlt_tick;
        start = strt_tick;
        fractionDigits = countFractionDigits(interval, start);
        format = NumberFormat.getInstance();
        format.setMinimumIntegerDigits(1);
        format.setMinimumFractionDigits(fractionDigits);
        if (fractionDigits == 0)
			// no decimal places needed for whole numbers
			format.setParseIntegerOnly(true);
    }

    /**
     * Sets the font size.
     * @param fontSize the font size
     */
    protected void setFontSize(float fontSize) {
        // The font is derived again only when the size changes, so repeated paints at one size
        // reuse it.
        if (this.fontSize != fontSize) {
            this.fontSize = fontSize;
            font = Graph.tickFont.deriveFont(Font.PLAIN, fontSize);
        }
    }
    
    /**
     * Counts the fraction digits needed to show the interval and start values.
     * @param interval the interval value
     * @param start the start value
     * @return the number of fraction digits
     */
	private int countFractionDigits(float interval, float start) {
		// Each pass multiplies both values by 10 until neither has a fraction left. For example,
		// interval 0.25 and start 0 give 0.25, then 2.5, then 25, so the result is 2. The
		// tolerance scales with the value to absorb float error. Zero needs no digits, and the
		// result is capped at 5.
		float fa = Math.abs(interval);
		float fb = Math.abs(start);
		int count = 0;
		while (count < 5) {
			float fal = (float) Math.floor(fa);
			float fbl = (float) Math.floor(fb);
			// stop once neither value has a significant fraction left
			if (fa - fal <= fa / 100000.0 && fb - fbl <= fb / 100000.0)
				break;
			fa = fa * 10.0f;
			fb = fb * 10.0f;

			count++;
		}
		return count;
	}    

}
