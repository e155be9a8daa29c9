/*
 * Point whose x is its date in epoch milliseconds, kept in step by setDate.
 */
package com.miroria.api.chart;

import java.util.Date;

public class XYDatePoint extends XYPoint {
    protected Date date;

    public XYDatePoint(Date date, double value, boolean currentDate, boolean currentValue) {
        super(0.0, value, currentDate, currentValue);
        this.setDate(date);
    }

    public XYDatePoint(XYDatePoint pt) {
        this.setDate(pt.date);
        this.y = pt.y;
        this.currentX = pt.currentX;
        this.currentY = pt.currentY;
    }

    public Date getDate() {
        return this.date;
    }

    public void setDate(Date date) {
        // A null date throws NullPointerException here; the copy constructor shares the same Date
        // instance.
        this.date = date;
        this.x = date.getTime();
    }
}
