/*
 * Mutable chart point with x, y and two flags; getMaxY, which XY2Point overrides, gives the
 * highest y the point covers, here just y.
 */
package com.miroria.api.chart;

public class XYPoint {
    protected double x;
    protected double y;
    protected boolean currentX;
    protected boolean currentY;

    /**
     * Leaves x and y at 0.0 and both flags false; the copy constructors of XY2Point and
     * XYDatePoint rely on it and then set the fields themselves.
     */
    public XYPoint() {
    }

    public XYPoint(double x, double y) {
        this.x = x;
        this.y = y;
        this.currentX = false;
        this.currentY = false;
    }

    public XYPoint(double x, double y, boolean currentX, boolean currentY) {
        this.x = x;
        this.y = y;
        this.currentX = currentX;
        this.currentY = currentY;
    }

    /**
     * Copies field by field; subclass fields such as y2 are not copied.
     */
    public XYPoint(XYPoint pt) {
        this.x = pt.x;
        this.y = pt.y;
        this.currentX = pt.currentX;
        this.currentY = pt.currentY;
    }

    public double getX() {
        return this.x;
    }

    public double getY() {
        return this.y;
    }

    public double getMaxY() {
        return this.y;
    }

    public void setX(double x) {
        this.x = x;
    }

    public void setY(double y) {
        this.y = y;
    }

    public boolean isCurrentX() {
        return this.currentX;
    }

    public boolean isCurrentY() {
        return this.currentY;
    }
}
