/*
 * Builds a histogram of log10 risk values from the frame's data, filtered by date range, risk
 * level, subgroup and item id, and sets it against a normal curve whose center and spread come
 * from the frame's risk object. Recalc fills the inherited stats, counts and centile fields, then
 * hands off to the parent's Recalc, and paint draws the result over the panel's bounds. Summary
 * runs Recalc once for all levels and then once per risk level to build a text table. It then
 * restores label and caption and recalculates, so the display returns to its earlier state.
 */
package com.miroria.app.audit;

import com.miroria.api.utils.CentileArray;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.Iterator;

/// Shows the distribution with its centiles against a normal distribution
class CentileDistributionPanel extends DistributionPanel {

    /**
     * Filled once at class load by decode; later code reads entries by index for labels, format
     * patterns and table text.
     */
    private static final String[] s = decode(new String[]{"", "", "", "", "", "", "", "", "", "", "", "", ""});

    // Restores the encoded texts
    private static String[] decode(String[] values) {
        // Each character is XORed with one of five fixed keys picked by its index modulo 5; the
        // array is changed in place, each entry interned, and returned.
        for (int i = 0; i < values.length; i++) {
            char[] chars = values[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int key;
                switch (j % 5) {
                    case 0:
                        key = 18;
                        break;
                    case 1:
                        key = 54;
                        break;
                    case 2:
                        key = 73;
                        break;
                    case 3:
                        key = 57;
                        break;
                    default:
                        key = 66;
                        break;
                }
                chars[j] = (char) (chars[j] ^ key);
            }
            values[i] = new String(chars).intern();
        }
        return values;
    }

    public CentileDistributionPanel(AuditFrame f) {
        super(f);
        xLabel = s[1];
        yLabel = "";
        startX = -1.0;
        stepX = 0.05;
        tickText = 41;
        highlightColor = new Color(0, 255, 0);

        // Out-parameter: after the call, element 0 is read as the curve center and element 1 as
        // its spread, both in log10 units since Summary raises 10 to them.
        double width[] = new double[2];

        f.risk.getNormalDistribution(s[0], width);
        center = width[0];
        bandwidth = width[1];
        // One bin per tick; with startX -1.0 and stepX 0.05 the 41 bins cover log10 values from
        // -1.0 up to 1.05.
        counts = new int[tickText];
        addComponentListener(new CentileDistributionShownRecalcListener(this));
    }

    public void paint(Graphics g) {
        super.paint(g);
        Draw((Graphics2D) g, getBounds(), false);
    }

    // Recalculates the statistics
    public void Recalc() {
        Recalc(false);
    }

    // Recalculates the statistics
    public void Recalc(boolean bAll) {
        boolean b = AuditFrame.loaded;

        stats.clear();
        //We retain an array of the original numbers so we can calculate the centiles.
        CentileArray centile = new CentileArray(frame.data.size());
        //Fill the array with 0's
        for (int i = 0; i < tickText; i++) {
            counts[i] = 0;
            if (b) break;
        }
        //Create a hashset to detect duplicate entries
        HashSet<Object> dups = new HashSet<>();
        for (int i = 0; i < frame.data.size(); i++) {
            DataItem d = frame.data.elementAt(i);
            if (b) return;
            if (d.date == null) {
                continue;
            }
            if (d.date.before(frame.fromDate)) {
                continue;
            }
            if (d.date.after(frame.toDate)) {
                continue;
            }
            double tf = d.riskValue;
            if (!Double.isNaN(tf)) {
                // Zero and negative values are skipped because they have no real logarithm; below,
                // bAll true or a label equal to AuditFrame.caption lets items of any risk level
                // pass.
                if (tf <= 0) continue;
                //Check if this item belongs to this risk level
                if ((!bAll) && (!label.equals(AuditFrame.caption)) && (!String.valueOf(d.riskLevel).equals(label)))
                    continue;
                // A caption other than AuditFrame.caption limits the count to items whose subgroup
                // equals it.
                if ((!caption.equals(AuditFrame.caption)) && (!d.subgroup.equals(caption)))
                    continue;
                // Only the first item with a given id that passes the filters above is counted;
                // later copies are skipped.
                if (dups.contains(d.id))
                    continue;
                dups.add(d.id);
                //We have a good number to add
                double dbtf = Math.log(tf) / Math.log(10);
                // stats receives every accepted value, even one that falls outside the histogram.
                stats.addValue(dbtf);
                // Bin index, e.g. tf 2 gives log10 0.301, (0.301 + 1.0) / 0.05 = 26.02, truncated
                // to bin 26; the cast truncates toward zero, so log10 -1.02 gives -0.4 and still
                // lands in bin 0.
                int signalStrength = (int) ((dbtf - startX) / stepX);
                //If this number is outside the maximum index of the histogram just discard it
                if (signalStrength < 0)
                    continue;
                if (signalStrength >= tickText)
                    continue;
                counts[signalStrength]++; //Increment the histogram at this position
                // Only in-range values enter the centile array, so the centiles below ignore
                // values outside the histogram.
                centile.addElement(tf);
            }
        }
        // The 5th, 10th, 50th, 90th and 95th centiles of the unlogged values go into the inherited
        // fields named here.
        minValue = centile.getCentile(5.0);
        rangeStart = centile.getCentile(10.0);
        median = centile.getCentile(50.0);
        rangeEnd = centile.getCentile(90.0);
        step = centile.getCentile(95.0);
        if (b) return;
        //Get the proportion of values below the lower limit of the interval.
        if (centile.getSize() > 0) {
            int tt = 0;
            // 1.645 is the standard normal 95th-percentile z value, so this is the lower bound of
            // the curve's central 90%, turned back from log10; e.g. center 0 and spread 0.1 give
            // about 0.685.
            double min0 = Math.pow(10, center - 1.645 * bandwidth);
            for (int i = 0; i < centile.getSize() - 1; i++) {
                // Counting stops at the first element not below the limit, so tt counts only the
                // leading run of small values.
                if (centile.getElementAt(i) < min0) tt++;
                else break;
            }
            // e.g. 3 leading values below the limit out of 60 gives 5.0 percent.
            percent = (double) (tt * 100) / centile.getSize();
        }
        super.Recalc();
    }

    public String Summary() {
        boolean b = AuditFrame.loaded;

        // Counting across all risk levels first lets total() show whether any data exists; with
        // none, an empty summary is returned.
        Recalc(true);
        if (total() < 1) return "";
        String savedCaption = caption;
        String savedLabel = label;
        StringBuilder sb = new StringBuilder(s[8]);
        sb.append(s[9]);
        sb.append(s[5]);

        DecimalFormat dfp = new DecimalFormat(s[7]);
        DecimalFormat df = new DecimalFormat(s[6]);
        // Forces at least three decimals whatever the pattern allows.
        df.setMinimumFractionDigits(3);
        Iterator iterator = frame.data.riskLevels.iterator();
        while (iterator.hasNext()) {
            String s1 = (String) iterator.next();
            label = s1;
            // Recounts only items of risk level s1, refreshing total, centiles and percent for
            // this row.
            Recalc(false);
            if (b) {
                sb.append(dfp.format(percent)).append(s[10]);
                break;
            }
            // Levels with no counted items produce no row.
            if (total() > 0) {
                sb
                        .append(s[12])
                        .append(s1)
                        .append(s[3]);
                sb.append(total()).append(s[3]);
                sb.append(df.format(minValue)).append(s[3]); //Number at 5%ile
                sb.append(df.format(median)).append(s[3]); //Median
                sb.append(df.format(step)).append(s[3]); //Number at 95%ile
                sb.append(dfp.format(percent)).append(s[10]); //Percent below the lower normal limit
            }
        }
        sb.append(s[4]);
        // Lower limit, center and upper limit of the curve, using the same 1.645 rule as Recalc
        // and converted from log10.
        sb.append(df.format(Math.pow(10, center - 1.645 * bandwidth))).append(s[3]);
        sb.append(df.format(Math.pow(10, center))).append(s[3]);
        sb.append(df.format(Math.pow(10, center + 1.645 * bandwidth))).append(s[2]);
        sb.append(s[11]);
        caption = savedCaption;
        label = savedLabel;
        // Recomputes with the restored label so the panel shows its earlier selection rather than
        // the loop's last risk level.
        Recalc(false);
        return sb.toString();
    }
}
