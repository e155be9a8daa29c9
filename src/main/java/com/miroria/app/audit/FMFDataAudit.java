package com.miroria.app.audit;

import java.util.ArrayList;
import java.util.Date;

/**
 * Audit of one operator's nuchal translucency measurements: the mean and SD of log10 NT MoM (median NT from the
 * crown-rump length), the regression of log10 MoM on CRL, and the share above the 95th centile.
 */
class FMFDataAudit
{
    /** SD of log10 NT MoM of the reference population, and the mean and SD ratio bands an operator must keep. */
    static final double REFERENCE_SD = 0.075;
    static final double MEAN_LIMIT = 0.05;
    static final double SD_RATIO_LOW = 0.7;
    static final double SD_RATIO_HIGH = 1.6;
    static final double SIGNIFICANCE = 0.05;

    final DataArray data;
    final Date fromDate;
    final Date toDate;
    final ArrayList<DataItem> selected = new ArrayList<DataItem>();
    final RegressionFit regression = new RegressionFit(this);
    private double mean;
    private double deviation;
    private double detectionRate;

    FMFDataAudit(DataArray data, Date fromDate, Date toDate)
    {
        this.data = data;
        this.fromDate = fromDate;
        this.toDate = toDate;
    }

    /** Selects the measurable cases of one operator within the period. */
    void selectOperator(int code)
    {
        selected.clear();
        for (DataItem item : data)
        {
            if (item.operatorCode != code || item.date == null || item.crl <= 0 || item.measurement <= 0)
                continue;
            if ((fromDate != null && item.date.before(fromDate)) || (toDate != null && item.date.after(toDate)))
                continue;
            selected.add(item);
        }
    }

    int getCount()
    {
        return selected.size();
    }

    static double logMoM(DataItem item)
    {
        double median = 0.6977 + 0.01189 * item.crl - 0.0001036 * item.crl * item.crl;
        return Math.log10(item.measurement / median);
    }

    /** Computes the statistics of the selected cases; with regression, also the slope against CRL. */
    void evaluate(boolean regress)
    {
        int n = selected.size();
        double[] values = new double[n];
        ArrayList<Float> crl = new ArrayList<Float>();
        boolean[] include = new boolean[n];
        double sum = 0, above = 0;
        for (int i = 0; i < n; i++)
        {
            values[i] = logMoM(selected.get(i));
            crl.add(selected.get(i).crl);
            include[i] = true;
            sum += values[i];
            if (values[i] > 1.645 * REFERENCE_SD)
                above++;
        }
        mean = n > 0 ? sum / n : Double.NaN;
        double squares = 0;
        for (double value : values)
            squares += (value - mean) * (value - mean);
        deviation = n > 1 ? Math.sqrt(squares / (n - 1)) : Double.NaN;
        detectionRate = n > 0 ? 100.0 * above / n : Double.NaN;
        regression.slope = Double.NaN;
        regression.significance = Double.NaN;
        if (regress && n > 2)
            regression.fit(crl, values, include);
    }

    /** Mean log10 NT MoM. */
    double getFirstStatistic()
    {
        return mean;
    }

    /** SD of log10 NT MoM relative to the reference SD. */
    double getSecondStatistic()
    {
        return deviation / REFERENCE_SD;
    }

    /** Slope of log10 NT MoM against CRL (per mm). */
    double getThirdStatistic()
    {
        return regression.slope;
    }

    /** Percentage of cases above the reference 95th centile. */
    double getDetectionRate()
    {
        return detectionRate;
    }

    boolean isPassed()
    {
        double ratio = getSecondStatistic();
        return Math.abs(mean) <= MEAN_LIMIT && ratio >= SD_RATIO_LOW && ratio <= SD_RATIO_HIGH
                && !(regression.significance < SIGNIFICANCE);
    }
}
