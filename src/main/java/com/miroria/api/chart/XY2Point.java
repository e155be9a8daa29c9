/*
 * Point carrying a second y value; getMaxY reports the larger of the two, e.g. y 3 and y2 7 give
 * 7.
 */
package com.miroria.api.chart;

public class XY2Point extends XYPoint {
    protected double y2;

    public XY2Point(double x, double y1, double y2, boolean currentX, boolean currentY) {
        super(x, y1, currentX, currentY);
        this.y2 = y2;
    }

    /**
     * Goes through XYPoint's no-argument constructor, then copies all five fields.
     */
    public XY2Point(XY2Point pt) {
        this.x = pt.x;
        this.y = pt.y;
        this.y2 = pt.y2;
        this.currentX = pt.currentX;
        this.currentY = pt.currentY;
    }

    public double getY2() {
        return this.y2;
    }

    public void setY2(double y2) {
        this.y2 = y2;
    }

    @Override
    public double getMaxY() {
        return Math.max(this.y, this.y2);
    }
}
