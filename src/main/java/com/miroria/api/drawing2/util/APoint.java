package com.miroria.api.drawing2.util;

import java.awt.Point;
import java.awt.geom.Point2D;

/**
 * This class represent int type <code>Point</code> by extending AWT <code>Point</code>.
 */
public class APoint extends Point {

    /* For serialization */
    private static final long serialVersionUID = -8480121238731167224L;

    /**
     * Constructs a Point with no arguments.
     */
    public APoint() {
    }

    /**
     * Constructs a Point with the given reference.
     * @param p the given reference
     */
    public APoint(Point p) {
        super(p);
    }

    /**
     * Constructs a Point with <code>java.awt.geom.Point2D</code>
     */
    public APoint(Point2D p) {
        super((int)p.getX(), (int)p.getY());
    }

    /**
     * Constructs a Point with int type value <code>(x, y)</code>
     * @param x the X value
     * @param y the Y value
     */
    public APoint(int x, int y) {
        super(x, y);
    }

    /**
     * Constructs a Point with double type value <code>(x, y)</code>,
     * rounding each coordinate.
     * @param x the X value
     * @param y the Y value
     */
    public APoint(double x, double y) {
        super(round(x), round(y));
    }

    public static int round(double x) {
        return (int)(x + 0.5);
    }

    public APoint add(Point p) {
        return add(this, p);
    }

    public APoint sub(Point p) {
        return sub(this, p);
    }

    public APoint mul(double k) {
        return mul(this, k);
    }

    public APoint mul(int k) {
        return mul(this, k);
    }

    public static APoint cast(Point p) {
        return new APoint(p);
    }

    public static APoint add(Point p, Point q) {
        return new APoint(p.x+q.x, p.y+q.y);
    }

    public static APoint sub(Point p, Point q) {
        return new APoint(p.x-q.x, p.y-q.y);
    }

    public static APoint mul(Point p, double k) {
        return new APoint(p.x*k, p.y*k);
    }

    public static APoint mul(Point p, int k) {
        return new APoint(p.x*k, p.y*k);
    }
}
