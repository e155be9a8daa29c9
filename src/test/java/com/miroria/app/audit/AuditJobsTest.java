package com.miroria.app.audit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;

/** The first-trimester audit's computing jobs: the CUSUM tab and the FMF operator audit. */
public class AuditJobsTest
{
    static final Date FROM = day(2020, 1, 1);
    static final Date TO = day(2020, 12, 31);
    DataArray data;
    int nextId;

    @Before
    public void setUp()
    {
        data = new DataArray();
    }

    static Date day(int year, int month, int day)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.getTime();
    }

    DataItem add(Date date, float crl, double nt, String category)
    {
        DataItem item = new DataItem();
        item.id = ++nextId;
        item.date = date;
        item.crl = crl;
        item.measurement = nt;
        item.category = category;
        item.operatorCode = 7;
        data.add(item);
        return item;
    }

    @Test
    public void cusumCurve()
    {
        double[] values = { 2.0, 0.5, 10.0, 0.0, 1.0 };
        for (double value : values)
        {
            DataItem item = add(day(2020, 6, 1), 60f, 1.5, "1");
            item.firstCurveValue = value;
        }
        AuditFrame.caption = "";
        AuditFrame frame = new AuditFrame("");
        frame.data = data;
        frame.fromDate = FROM;
        frame.toDate = TO;
        CurveChart chart = new CurveChart(frame);
        CurvePanel panel = chart.curves[0];
        panel.setBounds(0, 0, 400, 300);
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        panel.paint(graphics);
        graphics.dispose();
        // cumulative log10: 0.301, 0, 1, (0 skipped), 1
        assertEquals(1.0, panel.lastValue, 1e-9);
        assertEquals(1.0, panel.maxLog, 1e-9);
        assertEquals(0.0, panel.minLog, 1e-9);
        assertEquals(4, panel.count);
    }

    @Test
    public void fmfAuditStatisticsAndPass()
    {
        // NT at the median MoM x 10^(+-0.075): mean log MoM 0, SD ratio near 1, no CRL trend
        float[] crls = { 50, 55, 60, 65, 70, 75, 80, 50, 55, 60, 65, 70, 75, 80 };
        for (int i = 0; i < crls.length; i++)
        {
            double median = 0.6977 + 0.01189 * crls[i] - 0.0001036 * crls[i] * crls[i];
            add(day(2020, 7, 1 + i), crls[i], median * Math.pow(10, i % 2 == 0 ? 0.075 : -0.075), "1");
        }
        add(day(2020, 7, 20), 60f, 1.5, "1").operatorCode = 8; // another operator
        add(day(2021, 1, 20), 60f, 1.5, "1"); // after the period
        FMFDataAudit audit = new FMFDataAudit(data, FROM, TO);
        audit.selectOperator(7);
        assertEquals(crls.length, audit.getCount());
        audit.evaluate(true);
        assertEquals(0.0, audit.getFirstStatistic(), 1e-9);
        assertEquals(0.075 * Math.sqrt(14.0 / 13.0) / 0.075, audit.getSecondStatistic(), 1e-9);
        assertEquals(0.0, audit.getDetectionRate(), 1e-9);
        assertTrue(audit.isPassed());

        // every NT read 0.2 log10 units high: mean out of range, all above the 95th centile
        for (DataItem item : data)
            item.measurement *= Math.pow(10, 0.2);
        audit.selectOperator(7);
        audit.evaluate(true);
        assertEquals(0.2, audit.getFirstStatistic(), 1e-9);
        assertEquals(100.0, audit.getDetectionRate(), 1e-9);
        assertFalse(audit.isPassed());
    }
}
