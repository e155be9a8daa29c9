package com.miroria.app.audit;

import org.talrilia.Trim1Risk;

/** Computes the two markers' multiples of the median of an item, with the MoM adjuster's rates applied. */
class CalcMoMs
{
    /** Names of the two markers in the calibration store; held hidden like the program's other names. */
    static final String FIRST_MARKER = "";
    static final String SECOND_MARKER = "";

    static void getMoM(DataItem item)
    {
        double weeks = item.gestationDays / 7.0;
        item.firstMoM = getMoM(item, item.firstValue, FIRST_MARKER, weeks);
        item.secondMoM = getMoM(item, item.secondValue, SECOND_MARKER, weeks);
    }

    private static double getMoM(DataItem item, float value, String marker, double weeks)
    {
        if (Float.isNaN(value) || value <= 0)
            return Double.NaN;
        double median = Trim1Risk.getRisk().bcMedian(marker, item.type, weeks);
        if (Double.isNaN(median) || median <= 0)
            return Double.NaN;
        double adjustment = item.category == null ? 1.0 : MoMAdjuster.getAdjustment(item.category, marker);
        return value / median * adjustment;
    }
}
