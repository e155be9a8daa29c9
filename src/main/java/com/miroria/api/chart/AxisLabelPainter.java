/*
 * Base for axis label painters: keeps the axis scale and a label font derived from
 * EmptyGraph.tickFont, cached by size.
 */
package com.miroria.api.chart;

import java.awt.Font;

abstract class AxisLabelPainter {
    protected Font font;
    protected float fontSize;
    protected AxisScale axis;
    final EmptyGraph owner;

    public AxisLabelPainter(EmptyGraph owner, AxisScale axis) {
        this.owner = owner;
        // Starts at -1 so the first setFontSize call never hits the cache and the font gets built.
        this.fontSize = -1.0F;
        this.axis = axis;
    }

    protected void setFontSize(float fontSize) {
        if (!Chart.toggled) {
            if (this.fontSize == fontSize) {
                return;
            }
            this.fontSize = fontSize;
        }
        this.font = EmptyGraph.tickFont.deriveFont(Font.PLAIN, fontSize);
    }
}
