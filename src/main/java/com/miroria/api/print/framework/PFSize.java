/*
 * Holds a width and a height as unit objects, read and changed through getters and setters. It
 * also offers a point-in-bounds test, a conversion to an AWT Dimension and a clone built from
 * clones of both units. The no-argument constructor starts both at zero inches.
 */
package com.miroria.api.print.framework;

import java.awt.Dimension;

/**
 * The width and height of a print object, in print units.
 */
public class PFSize implements Cloneable {

    private PFUnit width;
    private PFUnit height;

    public PFSize() {
        this(new PFInchUnit(0.0), new PFInchUnit(0.0));
    }

    public PFSize(PFUnit width, PFUnit height) {
        this.width = width;
        this.height = height;
    }

    public PFUnit getWidth() {
        return width;
    }

    public PFUnit getHeight() {
        return height;
    }

    public void setWidth(PFUnit width) {
        this.width = width;
    }

    public void setHeight(PFUnit height) {
        this.height = height;
    }

    /**
     * Changes the held unit in place rather than replacing it, so a unit obtained earlier from
     * getWidth sees the new value.
     */
    public void setWidth(double points) {
        width.setPoints(points);
    }

    public void setHeight(double points) {
        height.setPoints(points);
    }

    /**
     * Tells whether a point, relative to the same origin, lies inside this size.
     */
    public boolean contains(PFPoint p) {
        double px = p.getX().getPoints();
        double py = p.getY().getPoints();
        // Edges count as inside: for a 100 by 50 size, the point (100, 50) passes and (100.5, 0)
        // does not.
        return px >= 0 && py >= 0 && px <= width.getPoints() && py <= height.getPoints();
    }

    public Dimension getDimension() {
        return new Dimension((int) width.getPoints(), (int) height.getPoints());
    }

    @Override
    public Object clone() {
        return new PFSize((PFUnit) width.clone(), (PFUnit) height.clone());
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
