/*
 * Builds a histogram of log10 operator values from the frame's data, filtered by the operator
 * chosen in a combo box above the chart, the frame's date range and item id. The comparison curve
 * is fixed at center 0 and spread 0.03863 in log10 units instead of being read from data. Recalc
 * clears and refills the inherited stats and counts before handing off to the parent's Recalc.
 * paint draws the chart only in the area below the control panel.
 */
package com.miroria.app.audit;

import com.miroria.api.controls.AComboBox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JPanel;

/// Shows the distribution by operator, with an "All" option to display the overall distribution
class OperatorDistributionPanel2 extends DistributionPanel {

    // The operator display/filter in effect.
    public Operator operator = Operator.getOperatorAll();

    /**
     * Holds the operator label and combo; paint reads its height to keep the chart clear of it.
     */
    JPanel controlPanel = new JPanel();
    AComboBox operatorCombo = new AComboBox(); //Operator combo box

    private static final String[] s = decode(new String[]{"", "", ""});

    // Restores the encoded texts
    private static String[] decode(String[] values) {
        // Each character is XORed with one of five fixed keys picked by its index modulo 5;
        // entries are replaced in place, interned and returned.
        for (int i = 0; i < values.length; i++) {
            char[] chars = values[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int key;
                switch (j % 5) {
                    case 0:
                        key = 121;
                        break;
                    case 1:
                        key = 99;
                        break;
                    case 2:
                        key = 118;
                        break;
                    case 3:
                        key = 36;
                        break;
                    default:
                        key = 97;
                        break;
                }
                chars[j] = (char) (chars[j] ^ key);
            }
            values[i] = new String(chars).intern();
        }
        return values;
    }

    public OperatorDistributionPanel2(AuditFrame f) {
        super(f);
        xLabel = s[2];
        yLabel = "";
        startX = -0.12;
        stepX = 0.01;
        // 23 bins of 0.01 starting at -0.12 cover log10 values up to 0.11, about 0.76 to 1.29 on
        // the original scale.
        tickText = 23;
        highlightColor = new Color(0, 128, 0);
        center = 0;
        // With 1.645 as the standard normal 95th-percentile z value, this spread puts the central
        // 90% limits near 10 to the power of plus or minus 0.0635, about 0.864 and 1.158.
        bandwidth = 0.03863;
        setThresholds(50, -0.04, 0.04, 0.75, 1.25);
        counts = new int[tickText];
        setLayout(new BorderLayout());
        addComponentListener(new ShownRecalcListener2(this));

        ///Add controls to the panel to select the operator display
        this.setLayout(new BorderLayout());
        controlPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 10, 10));
        controlPanel.setSize(400, 20);
        this.add(controlPanel, s[1]);
        controlPanel.add(new JLabel(AuditFrame.getResource().getString(s[0])));
        controlPanel.add(operatorCombo);
        operatorCombo.addItemListener(new OperatorSelectionListener3(this)
        );
    }

    // Fills the operator combo box
    void populateOperators() {
        boolean b = AuditFrame.loaded;

        // Rebuilds the list from scratch so repeated calls add no duplicates; items appear in the
        // order Operator.iterator returns them.
        operatorCombo.removeAllItems();
        Iterator iterator = Operator.iterator();
        while (iterator.hasNext()) {
            operatorCombo.addItem(iterator.next());
            if (b) break;
        }
    }

    public void paint(Graphics g) {
        super.paint(g);
        Dimension size = getSize();
        Dimension controlPanelSize = controlPanel.getSize();
        // The drawing area starts at the control panel's current height and keeps the full width.
        Rectangle r = new Rectangle(0, controlPanelSize.height, size.width, size.height - controlPanelSize.height);
        Draw((Graphics2D) g, r, false);
    }

    // Recalculates the statistics
    public void Recalc() {
        boolean b = AuditFrame.loaded;
        int code;

        stats.clear();
        //Fill the array with 0's
        for (int i = 0; i < tickText; i++) {
            counts[i] = 0;
            if (b) break;
        }
        //Create a hashset to detect duplicate entries
        HashSet<Object> dups = new HashSet<>();
        for (int i = 0; i < frame.data.size(); i++) {
            DataItem d = frame.data.elementAt(i);
            if (b) break;
            // Code 0 is the all-operators choice and skips the operator test.
            code = operator.getCode();
            //A code of 0 selects all operators
            if (code != 0) {
                // Items with a positive operator code are matched by code; others fall back to a
                // case-insensitive match of the operator's text against the item's operator name.
                if (d.operatorCode > 0) {
                    if (operator.getCode() != d.operatorCode)
                        continue;
                } else if (!operator.toString().equalsIgnoreCase(d.operatorName))
                    continue;
            }

            if ((d.date == null) || (d.date.before(frame.fromDate) || d.date.after(frame.toDate)))
                continue;
            double tf = d.operatorValue;
            if (!Double.isNaN(tf)) {
                // True only for strictly positive values, the only ones with a real logarithm.
                boolean check = tf < 0.0 ? false : tf == 0.0 ? false : true;
                if (!check) continue;
                // Only the first item with a given id passing the tests above is counted.
                if (dups.contains(d.id)) continue;
                dups.add(d.id);
                //We have a good number to add
                double dbtf = Math.log10(tf);
                stats.addValue(dbtf);
                // e.g. tf 1.05 gives log10 0.0212, (0.0212 + 0.12) / 0.01 = 14.1, bin 14; a value
                // of exactly 1 lands in bin 12.
                int signalStrength = (int) ((dbtf - startX) / stepX);
                if (signalStrength >= 0) {
                    //If this number is outside the maximum index of the histogram just discard it
                    if (signalStrength < tickText)
                        counts[signalStrength]++; //Increment the histogram at this position
                }
            }
        }
        super.Recalc();
    }
}
