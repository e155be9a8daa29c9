/*
 * Builds the data for a histogram of one analyte's concentrations on a log10 axis, from the
 * frame's records filtered by date window, record type and kit. The constructor fixes the axis and
 * reads the analyte's reference mean and spread from Biochemistry. setTypes and setKits fill the
 * two combos from frame.data, and Recalc rebuilds the bin counts and summary fields before calling
 * the inherited no-arg Recalc.
 */
package com.miroria.app.audit2b;

import com.miroria.api.biochemistry.Biochemistry;
import com.miroria.api.controls.AComboBox;
import com.miroria.api.data.Dictionary;
import com.miroria.api.utils.CentileArray;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.util.HashSet;

import javax.swing.JLabel;

@SuppressWarnings({"serial"})
class AnalyteDistributionPanel
        extends DistributionPanel {

    private String analyte;
    String selectedType = "";
    String selectedKit = "";
    AComboBox typeCombo = new AComboBox();
    AComboBox kitCombo = new AComboBox();
    // Resource keys and a BorderLayout constraint, built once at class initialization through
    // decode.
    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
    };

    // Decodes an encoded string literal with a five-position XOR key.
    private static String decode(String s) {
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 124;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 5;
                    break;
                case 3:
                    key = 83;
                    break;
                default:
                    key = 35;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

    public AnalyteDistributionPanel(AuditFrame frame, String analyte) {
        super(frame);
        this.analyte = analyte;
        bottomLabel = STRINGS[0] + Dictionary.getLabel(Biochemistry.getAnalyteValue(analyte)) + STRINGS[1];
        leftLabel = "";
        startValue = -1.0;
        step = 0.05;
        // 41 bins of width 0.05 from -1 cover log10 values up to 1.05, about 11.2 in
        // concentration.
        tickText = 41;
        barColor = new Color(0, 255, 0);
        double[] distribution = new double[2];
        // Fills distribution with the reference mean and spread, both on the log10 scale the bins
        // use.
        Biochemistry.getNormalDistribution(analyte, distribution);
        mean = distribution[0];
        bandwidth = distribution[1];
        counts = new int[tickText];
        setLayout(new BorderLayout());
        container.setLayout(new FlowLayout(FlowLayout.LEADING, 10, 10));
        container.setSize(400, 20);
        add(container, STRINGS[3]);
        JLabel l1 = new JLabel();
        l1.setText(AuditFrame.resources.getString(STRINGS[4]));
        container.add(l1);
        container.add(typeCombo);
        typeCombo.addItemListener(new SelectionListener(this));
        JLabel l2 = new JLabel();
        l2.setText(AuditFrame.resources.getString(STRINGS[2]));
        container.add(l2);
        container.add(kitCombo);
        kitCombo.addItemListener(new KitSelectionListener(this));
        addComponentListener(new RecalcOnShownListener(this));
    }

    @Override
    public String getName() {
        return analyte;
    }

    @Override
    void setTypes() {
        typeCombo.removeAllItems();
        for (String type : frame.data.names) {
            typeCombo.addItem(type);
        }
        // Clearing first keeps repeated calls from duplicating entries.
        typeCombo.setSelectedItem(frame.data.counter.getMax());
    }

    @Override
    void setKits() {
        kitCombo.removeAllItems();
        for (String kit : frame.data.namesByKey.get(analyte)) {
            kitCombo.addItem(kit);
        }
    }

    void selectKit(String kitName) {
        selectedKit = kitName;
        kitCombo.setSelectedItem(kitName);
    }

    public void Recalc(boolean mode) {
        CentileArray table = new CentileArray(frame.data.size());
        for (int k = 0; k < tickText; k++) {
            counts[k] = 0;
        }
        boolean all;
        // Choosing this string as type or kit turns that filter off.
        String allSt = AuditFrame.resources.getString(STRINGS[5]);
        // Ranks already counted; each rank contributes at most one value, from the first record
        // that passes every filter.
        HashSet usedPts = new HashSet();
        for (int i = 0; i != frame.data.size(); i++) {
            DataItem item = frame.data.elementAt(i);
            all = false;
            // Records dated on either end of the window are kept.
            if (item.startDate == null || item.startDate.before(frame.fromDate) || item.startDate.after(frame.toDate)) {
                continue;
            }
            Measurement about = item.attributes.get(analyte);
            if (about == null) {
                continue;
            }
            double val = about.concentration;
            // log10 needs a positive value, so NaN, zero and negatives are dropped.
            if (Double.isNaN(val) || val <= 0.0) {
                continue;
            }
            // mode true ignores the type filter but still applies the kit filter below.
            if (mode || selectedType.equals(allSt)) {
                all = true;
            } else {
                all = false;
                if (item.label.equals(selectedType)) {
                    all = true;
                }
            }
            all = all && (selectedKit.equals(allSt) || about.label.equals(selectedKit));
            boolean usedPt = usedPts.contains(item.rank);
            if (all && !usedPt) {
                usedPts.add(item.rank);
            } else {
                continue;
            }
            // Bin index from the log value, e.g. val 2.0: (0.301 + 1) / 0.05 = 26.02, truncated to
            // bin 26.
            int num = (int) ((Math.log10(val) - startValue) / step);
            if (num < 0) {
                continue;
            }
            // Values past the last bin are left out of both the counts and the centile table.
            if (num < tickText) {
                counts[num]++;
                table.addElement(val);
            }
        }
        minValue = table.getCentile(5.0);
        maxValue = table.getCentile(10.0);
        sampleMean = table.getCentile(50.0);
        sampleDeviation = table.getCentile(90.0);
        skewness = table.getCentile(95.0);
        if (table.getSize() > 0) {
            // percentage of values above the 95th centile of the reference distribution
            int above95 = 0;
            // Limit at mean + 1.645 spreads, the one-sided 95% normal point; e.g. mean 0.5, spread
            // 0.2 give 10^0.829, about 6.75.
            double end = Math.pow(10, mean + 1.645 * bandwidth);
            // Stopping at the first value not above the limit gives the right count only when the
            // table keeps its values in ascending order.
            for (int k = table.getSize() - 1; k >= 0; k--) {
                if (table.getElementAt(k) > end) {
                    above95++;
                } else {
                    break;
                }
            }
            // E.g. 3 of 60 values above the limit gives 5.0.
            kurtosis = ((double) (100 * above95)) / table.getSize();
        }
        Recalc();
    }
}
