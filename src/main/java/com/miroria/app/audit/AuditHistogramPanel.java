/*
 * Builds a histogram of log10 values from the frame's data items, filtered by date range, label,
 * group caption and unique id, and reports the share above an upper reference limit.
 * Recalc(boolean) fills counts, stats, five centile fields and percent, then hands over to the
 * superclass, and paint draws the result over the panel's bounds. Summary reruns Recalc once per
 * group name to build a text table, overwriting caption on the way. It restores caption and label
 * before a final Recalc so the panel shows its own filters again.
 */
package com.miroria.app.audit;

import com.miroria.api.utils.CentileArray;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/*****************************************************************************************************************
 * class AuditHistogramPanel: Histogram Chart of log10 values with the share above the upper reference limit
 ****************************************************************************************************************/

class AuditHistogramPanel extends DistributionPanel {

    public AuditHistogramPanel(AuditFrame auditFrame) {
        super(auditFrame);

        xLabel = AuditFrame.getResource().getString(strings[1]);
        yLabel = "";
        // Buckets start at log10 = -1.0 and step 0.05, so 41 buckets cover values from 0.1 to
        // about 11.2.
        startX = -1.0;
        stepX = 0.05;
        tickText = 41;
        highlightColor = new Color(0, 255, 0);

        double[] aDouble = new double[2];
        // getNormalDistribution fills the two-element array; element 0 becomes center and element
        // 1 bandwidth, both used later in log10 space for the reference limits.
        auditFrame.risk.getNormalDistribution(AuditHistogramPanel.strings[0], aDouble);
        center = aDouble[0];
        bandwidth = aDouble[1];

        counts = new int[tickText];

        setLayout(new BorderLayout());

        this.addComponentListener(new HistogramShownListener(this));
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        Draw((Graphics2D) g, getBounds(), false);
    }

    @Override
    public void Recalc() {
        Recalc(false);
    }

    public void Recalc(boolean forSummary) {
        stats.clear();
        CentileArray centileArray = new CentileArray(frame.data.size());

        for (int i = 0; i < tickText; i++) {
            counts[i] = 0;
        }

        // Holds ids already counted in this pass, so only the first item with a given id that
        // passes the filters is used.
        Set<Object> wayBillSet = new HashSet<>();

        for (int nIndex = 0; nIndex != frame.data.size(); nIndex++) {
            DataItem dataItem = frame.data.elementAt(nIndex);
            if (dataItem.date != null) {
                if (dataItem.date.before(frame.fromDate) || dataItem.date.after(frame.toDate))
                    continue;

                double yValue = dataItem.value;
                if (Double.isNaN(yValue))
                    continue;
                if (yValue <= 0.0)
                    continue;
                // the summary ignores the label filter
                if (!forSummary && !label.equals(AuditFrame.caption) && !dataItem.label.equals(label))
                    continue;
                if (!caption.equals(AuditFrame.caption) && !dataItem.groupName.equals(caption))
                    continue;
                if (wayBillSet.contains(dataItem.id))
                    continue;
                wayBillSet.add(dataItem.id);
                double dVal = Math.log(yValue) / Math.log(10.0);
                stats.addValue(dVal);
                // Example: value 2.0 gives log10 0.301 and (0.301 + 1.0) / 0.05 = 26.02, so bucket
                // 26. The int cast truncates toward zero, so a log10 of -1.02 gives -0.4 and lands
                // in bucket 0, while 0.05 gives -6 and is rejected.
                int bucket = (int) ((dVal - startX) / stepX);
                // stats takes every value that passed the filters, but counts and the centile
                // array take only those inside the bucket range.
                if (bucket >= 0 && bucket < tickText) {
                    counts[bucket]++;
                    centileArray.addElement(yValue);
                }
            }
        }

        // Centiles are of the raw values, not the logs: the 5th goes to maxValue, 10th to
        // rangeStart, 50th to median, 90th to rangeEnd and 95th to step.
        maxValue = centileArray.getCentile(5.0);
        rangeStart = centileArray.getCentile(10.0);
        median = centileArray.getCentile(50.0);
        rangeEnd = centileArray.getCentile(90.0);
        step = centileArray.getCentile(95.0);

        // With no in-range values percent is not recomputed and keeps its previous value.
        if (centileArray.getSize() > 0) {
            // 1.645 standard deviations is the one-sided 95% point of a normal distribution; with
            // center 0 and bandwidth 0.1 the limit is 10^0.1645, about 1.46.
            double topPercent = Math.pow(10.0, center + bandwidth * 1.645);
            int aboveCount = 0;
            // Walks down from the last element and stops at the first one not above the limit, so
            // aboveCount is the length of that trailing run.
            for (int j = centileArray.getSize() - 1; j >= 0 && (centileArray.getElementAt(j) > topPercent); j--) {
                aboveCount++;
            }
            percent = (double) (100 * aboveCount) / centileArray.getSize();
        }
        super.Recalc();
    }

    public String Summary() {
        Recalc(true);
        if (total() < 1)
            return "";

        String caption = this.caption;          // store
        String label = this.label;              // store

        StringBuilder stringBuilder = new StringBuilder(strings[8]);

        stringBuilder.append(strings[7]);
        stringBuilder.append(strings[12]);

        DecimalFormat decimalFormat = new DecimalFormat(strings[6]);
        DecimalFormat decimalFormat2 = new DecimalFormat(strings[2]);
        decimalFormat2.setMinimumFractionDigits(3);

        Iterator iterator = frame.data.groupNames.iterator();
        while (iterator.hasNext()) {
            String lbl = (String) iterator.next();
            // Overwrites the caption field so Recalc(true) keeps only this group's items; the
            // saved value is put back at the end.
            this.caption = lbl;
            Recalc(true);
            if (total() > 0) {
                stringBuilder.append(strings[9]).append(lbl).append(strings[4]);
                stringBuilder.append(total()).append(strings[4]);
                stringBuilder.append(decimalFormat2.format(maxValue)).append(strings[4]);
                stringBuilder.append(decimalFormat2.format(median)).append(strings[4]);
                stringBuilder.append(decimalFormat2.format(step)).append(strings[4]);
                stringBuilder.append(decimalFormat.format(percent)).append(strings[3]);
            }
        }
        stringBuilder.append(strings[11]);
        // The closing row gives the lower limit, the center and the upper limit in raw units, for
        // example 0.685, 1.000 and 1.460 for center 0 and bandwidth 0.1.
        stringBuilder.append(decimalFormat2.format(Math.pow(10.0, center - 1.645 * bandwidth))).append(strings[4]);
        stringBuilder.append(decimalFormat2.format(Math.pow(10.0, center))).append(strings[4]);
        stringBuilder.append(decimalFormat2.format(Math.pow(10.0, center + 1.645 * bandwidth))).append(strings[5]);
        stringBuilder.append(strings[10]);
        this.caption = caption; // restore
        this.label = label;     // restore
        // Recomputes with the restored filters so the fields match what the panel draws.
        Recalc(false);
        return stringBuilder.toString();
    }

    private static final String[] strings;

    // decodes the string table
    static {
        String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "" };
        String[] destArray = new String[encoded.length];
        for (int nextStringIndex = 0; nextStringIndex < encoded.length; nextStringIndex++) {
            char[] charArray = encoded[nextStringIndex].toCharArray();
            int index = 0;
            while (index < charArray.length) {
                int key;
                switch (index % 5) {
                    case 0 -> key = 17;
                    case 1 -> key = 12;
                    case 2 -> key = 73;
                    case 3 -> key = 45;
                    default -> key = 94;
                }
                charArray[index] = (char) (charArray[index] ^ key);
                index++;
            }
            destArray[nextStringIndex] = new String(charArray).intern();
        }
        strings = destArray;
    }
}
