/*
 * Per-bucket sums, log sums and counts, each with four slots indexed by mode ordinal.
 */
package com.miroria.app.audit;

class SampleStats
{
    double[] sums;
    double[] logSums;
    int[] counts;

    SampleStats(ReportPanel reportPanel)
    {
        sums = new double[4];
        logSums = new double[4];
        counts = new int[4];
    }
}
