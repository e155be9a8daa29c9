/*
 * Draws one black horizontal stroke along the top edge of its computed drawing area, across its
 * drawing width, then prints its children.
 */
package com.miroria.api.print.framework;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Line2D;

/**
 * A horizontal line across the width of the object, such as the separator under a header.
 */
public class PFLine extends PFPrintObject {

    /**
     * Stroke width in points, passed to BasicStroke; half a point unless set.
     */
    private double thickness = 0.5;

    public void setThickness(double thickness) {
        this.thickness = thickness;
    }

    public double getThickness() {
        return thickness;
    }

    @Override
    public void print(Graphics2D g) {
        computePositionAndSize();
        double x = getDrawingOrigin().getX().getPoints();
        double y = getDrawingOrigin().getY().getPoints();
        double w = getDrawingSize().getWidth().getPoints();
        // The caller's stroke and colour are saved here and restored after drawing, so objects
        // drawn later on the same Graphics2D are unaffected.
        Stroke stroke = g.getStroke();
        Color color = g.getColor();
        g.setStroke(new BasicStroke((float) thickness));
        g.setColor(Color.black);
        g.draw(new Line2D.Double(x, y, x + w, y));
        g.setStroke(stroke);
        g.setColor(color);
        printChildren(g);
    }
}
