/*
 * Builds a histogram of base-10 logarithms of positive values dated within the data set's range.
 * From the same values it takes centiles and the share lying below a lower bound drawn from a
 * normal model fetched at construction. Recalc fills counts, stats, the centile fields and
 * percent, then calls the superclass Recalc. Summary reruns Recalc across all labels to build a
 * text table, then restores the label-filtered state.
 */
package com.miroria.app.audit;

import com.miroria.api.utils.CentileArray;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.Iterator;

class CentileSummaryPanel
extends DistributionPanel {
    public CentileSummaryPanel(AuditFrame aParent) {
        super(aParent);
        // labels[12] is a resource key for the axis caption; labels[11] names the distribution
        // whose centre and spread getNormalDistribution writes into p[0] and p[1].
        this.xLabel = AuditFrame.getResource().getString(labels[12]);
        this.yLabel = "";
        this.startX = -1.0;
        // With 41 bins of width 0.05 starting at -1.0, the bins span log10 values -1.0 to 1.05, so
        // raw values from 0.1 up to about 11.2.
        this.stepX = 0.05;
        this.tickText = 41;
        this.highlightColor = new Color(0, 255, 0);
        double[] p = new double[2];
        aParent.risk.getNormalDistribution(labels[11], p);
        this.center = p[0];
        this.bandwidth = p[1];
        this.counts = new int[this.tickText];
        this.addComponentListener(new RecalcOnShowListener(this));
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        this.Draw((Graphics2D)g, this.getBounds(), false);
    }

    @Override
    public void Recalc() {
        this.Recalc(false);
    }

    public void Recalc(boolean anyLabel) {
        boolean bl = AuditFrame.loaded;
        this.stats.clear();
        CentileArray centileArray = new CentileArray(this.dataSet.items.size());
        int i = 0;
        do {
            if (i >= this.tickText) break;
            this.counts[i] = 0;
            ++i;
        } while (!bl);
        // Holds entry ids, not dates: an id already seen is skipped, so each id counts once even
        // if it appears again later in the items.
        HashSet<Object> dates = new HashSet<Object>();
        int recNo = 0;
        while (true) {
            if (recNo != this.dataSet.items.size()) {
                DataItem entry = this.dataSet.items.elementAt(recNo);
                if (bl) break;
                // counts each entry once: inside the date range, positive value, matching label
                if (entry.date != null && !entry.date.before(this.dataSet.fromDate) && !entry.date.after(this.dataSet.toDate)) {
                    double d = entry.value;
                    if (!Double.isNaN(d) && d > 0.0
                            && (anyLabel || this.label.equals(AuditFrame.caption) || entry.label.equals(this.label))
                            && !dates.contains(entry.id)) {
                        dates.add(entry.id);
                        d = Math.log(d) / Math.log(10.0);
                        // stats receives every accepted value, while counts and centileArray
                        // receive only those that land in a bin.
                        this.stats.addValue(d);
                        // For example, value 2.0 gives log10 0.301, so (0.301 + 1.0) / 0.05 =
                        // 26.02 and bin 26. The cast truncates toward zero, so a log between -1.05
                        // and -1.0 also maps to bin 0.
                        int index = (int)((d - this.startX) / this.stepX);
                        if (index >= 0 && index < this.tickText) {
                            ++this.counts[index];
                            centileArray.addElement(entry.value);
                        }
                    }
                }
                ++recNo;
                continue;
            }
            // These fields take the 5th, 10th, 50th, 90th and 95th centiles of raw, unlogged
            // values, and only of values that landed in a bin.
            this.minValue = centileArray.getCentile(5.0);
            this.rangeStart = centileArray.getCentile(10.0);
            this.step = centileArray.getCentile(50.0);
            this.rangeEnd = centileArray.getCentile(90.0);
            this.scale = centileArray.getCentile(95.0);
            break;
        }
        if (!(bl || centileArray.getSize() <= 0)) {
            int i2 = 0;
            // 1.645 is the one-sided 95% point of a normal distribution, so this is the model's
            // 5th centile converted back from log10; center 0 and bandwidth 0.5 give 10^-0.8225,
            // about 0.150.
            double lowerBound = Math.pow(10.0, this.center - this.bandwidth * 1.645);
            int j = 0;
            do {
                // Counts elements from the front while they stay below lowerBound and stops at the
                // first that does not, never reaching the last element; 3 such elements out of 20
                // give a percent of 15.0.
                if (j >= centileArray.getSize() - 1) break;
                if (bl) {
                    return;
                }
                if (!(centileArray.getElementAt(j) < lowerBound)) break;
                ++i2;
                ++j;
            } while (!bl);
            this.percent = (double) (100 * i2) / centileArray.getSize();
        }
        if (!bl) {
            super.Recalc();
        }
    }

    public String Summary() {
        boolean bl = AuditFrame.loaded;
        this.Recalc(true);
        // Nothing is built when total() is below 1 after the all-label recalculation.
        if (this.total() < 1) {
            return "";
        }
        String saveCaption = this.caption;
        String saveLabel = this.label;
        StringBuilder buf = new StringBuilder(labels[10]);
        buf.append(labels[8]);
        buf.append(labels[6]);
        DecimalFormat formatter1 = new DecimalFormat(labels[0]);
        DecimalFormat formatter4 = new DecimalFormat(labels[2]);
        formatter4.setMinimumFractionDigits(3);
        Iterator<?> iterator = this.dataSet.items.months.iterator();
        while (iterator.hasNext()) {
            String month = (String) iterator.next();
            this.Recalc(true);
            if (!bl) {
                if (this.total() > 0) {
                    // Each month with data adds one row: month, total, the 5th, 50th and 95th
                    // centiles, and percent, with labels[4] between cells.
                    buf.append(labels[1]).append(month).append(labels[4]);
                    buf.append(this.total()).append(labels[4]);
                    buf.append(formatter4.format(this.minValue)).append(labels[4]);
                    buf.append(formatter4.format(this.step)).append(labels[4]);
                    buf.append(formatter4.format(this.scale)).append(labels[4]);
                    buf.append(formatter1.format(this.percent)).append(labels[7]);
                }
            } else {
                buf.append(formatter1.format(this.percent)).append(labels[7]);
            }
            if (bl) break;
        }
        buf.append(labels[9]);
        // The footer gives the model's 5th, 50th and 95th centiles, matching the measured columns
        // of each row.
        buf.append(formatter4.format(Math.pow(10.0, this.center - 1.645 * this.bandwidth))).append(labels[4]);
        buf.append(formatter4.format(Math.pow(10.0, this.center))).append(labels[4]);
        buf.append(formatter4.format(Math.pow(10.0, this.center + 1.645 * this.bandwidth))).append(labels[3]);
        buf.append(labels[5]);
        this.caption = saveCaption;
        this.label = saveLabel;
        // Recalculating with anyLabel false returns the fields to the panel's own label, since the
        // loop left them holding all-label results.
        this.Recalc(false);
        return buf.toString();
    }

    private static final String[] labels;

    static {
        // XOR-masked string constants, unmasked once when the class is loaded
        String[] masked = new String[]{"", "", "", "", "", "", "", "", "", "", "", "", ""};
        String[] plain = new String[masked.length];
        for (int n = 0; n < masked.length; n++) {
            char[] cs = masked[n].toCharArray();
            int i = 0;
            while (i < cs.length) {
                int mask;
                switch (i % 5) {
                    case 0:
                        mask = 124;
                        break;
                    case 1:
                        mask = 18;
                        break;
                    case 2:
                        mask = 37;
                        break;
                    case 3:
                        mask = 72;
                        break;
                    default:
                        mask = 63;
                        break;
                }
                cs[i] = (char) (cs[i] ^ mask);
                i++;
            }
            plain[n] = new String(cs).intern();
        }
        labels = plain;
    }

}
