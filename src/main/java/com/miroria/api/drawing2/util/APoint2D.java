package com.miroria.api.drawing2.util;

import java.awt.Point;
import java.awt.geom.Point2D;

/**
 * Arithmetic helpers for <code>Point2D</code> values, and a double type
 * point that can be built from various kinds of double or int type
 * point classes.
 */
public class APoint2D {

    public static Point2D add(Point2D p, Point2D q) {
        Point2D v = (Point2D)p.clone();
        v.setLocation(p.getX()+q.getX(), p.getY()+q.getY());
        return v;
    }

    public static Point2D sub(Point2D p, Point2D q) {
        Point2D v = (Point2D)p.clone();
        v.setLocation(p.getX()-q.getX(), p.getY()-q.getY());
        return v;
    }

    public static Point2D mul(Point2D p, double k) {
        Point2D v = (Point2D)p.clone();
        v.setLocation(p.getX()*k, p.getY()*k);
        return v;
    }

    public class Double extends Point2D.Double {
        /* For serialization */
        private static final long serialVersionUID = -7715900999114568103L;

        /**
         * Constructs a Point with no arguments.
         */
        public Double() {
        }

        /**
         * Constructs a Point with the given reference.
         * @param p the given reference
         */
        public Double(Point p) {
            super(p.x, p.y);
        }

        /**
         * Constructs a Point with the given reference.
         * @param p the given reference
         */
        public Double(Point2D.Double p) {
            super(p.x, p.y);
        }

        /**
         * Constructs a Point with the given reference.
         * @param p the given reference
         */
        public Double(Point2D.Float p) {
            super(p.x, p.y);
        }

        /**
         * Constructs a Point with double type value <code>(x, y)</code>
         * @param x the X value
         * @param y the Y value
         */
        public Double(double x, double y) {
            super(x, y);
        }

        Point2D.Double add(Point2D.Double p) {
            return new Point2D.Double(this.x+p.x, this.y+p.y);
        }

        Point2D.Double sub(Point2D.Double p) {
            return new Point2D.Double(this.x-p.x, this.y-p.y);
        }

        Point2D.Double mul(double k) {
            return new Point2D.Double(this.x*k, this.y*k);
        }
    }
}
