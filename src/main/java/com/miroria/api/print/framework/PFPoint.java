/*
 * Pairs two PFUnit coordinates and converts them to AWT points through getPoints; the units are
 * held by reference, so changing a returned unit moves this point.
 */
package com.miroria.api.print.framework;

import java.awt.Point;
import java.awt.geom.Point2D;

/**
 * A position on a page, measured in print units from the top left corner of its container.
 */
public class PFPoint implements Cloneable {

    PFUnit x;
    PFUnit y;

    public PFPoint() {
        this(new PFInchUnit(0.0), new PFInchUnit(0.0));
    }

    public PFPoint(PFUnit x, PFUnit y) {
        this.x = x;
        this.y = y;
    }

    public PFUnit getX() {
        return x;
    }

    public PFUnit getY() {
        return y;
    }

    public void setLocation(PFUnit x, PFUnit y) {
        this.x = x;
        this.y = y;
    }

    /**
     * The casts truncate toward zero, e.g. 12.9pt becomes 12.
     */
    public Point getPoint() {
        return new Point((int) x.getPoints(), (int) y.getPoints());
    }

    public Point2D.Double getPoint2D() {
        return new Point2D.Double(x.getPoints(), y.getPoints());
    }

    @Override
    public Object clone() {
        // The units are cloned, so moving the copy leaves this point as it is.
        return new PFPoint((PFUnit) x.clone(), (PFUnit) y.clone());
    }

    @Override
    public String toString() {
        return x + "," + y;
    }
}
