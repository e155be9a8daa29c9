package com.miroria.app.audit;

import java.awt.Color;
import java.util.Date;

import org.talrilia.Trim1Risk;

/**
 * The data set shown by the audit tabs: the items and period of the open audit, the chart background and the
 * median curves. Date changes made through it go to the audit frame.
 */
public class Measurements
{
    public static Color chartBackground = new Color(235, 240, 250);
    public static Trim1Risk medianCurve = Trim1Risk.getRisk();
    public static DataArray items;
    public static Date fromDate;
    public static Date toDate;

    final AuditFrame frame;

    Measurements(AuditFrame frame)
    {
        this.frame = frame;
        update(frame);
    }

    /** Makes the frame's data and period the current data set. */
    static void update(AuditFrame frame)
    {
        items = frame.data;
        fromDate = frame.fromDate;
        toDate = frame.toDate;
    }

    void setFrom(Date date)
    {
        frame.setFrom(date);
    }

    void setTo(Date date)
    {
        frame.setTo(date);
    }
}
