/*
 * Builds a histogram of log10 ratios between each item's measurement and an expected value
 * computed from its crl and category, limited to the operator chosen in a combo at the top. Recalc
 * filters by operator, date range, positive measurement and unique id, fills counts and stats,
 * then calls the superclass. paint draws the chart below the operator bar.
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
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JPanel;

/*****************************************************************************************************************
 * class OperatorDistributionPanel: Histogram of log10 ratios to the expected value, filtered by operator
 ****************************************************************************************************************/

class OperatorDistributionPanel extends DistributionPanel {
    public Operator operator;
    JPanel operatorPanel;
    AComboBox operatorCombo;
    private static final String[] labels;

    // decodes the string table
    static {
        String[] encoded = { "", "", "" };
        String[] destArray = new String[encoded.length];
        for (int nextStringIndex = 0; nextStringIndex < encoded.length; nextStringIndex++) {
            char[] charArray = encoded[nextStringIndex].toCharArray();
            int index = 0;
            while (index < charArray.length) {
                int key;
                switch (index % 5) {
                    case 0 -> key = 63;
                    case 1 -> key = 50;
                    case 2 -> key = 93;
                    case 3 -> key = 34;
                    default -> key = 111;
                }
                charArray[index] = (char) (charArray[index] ^ key);
                index++;
            }
            destArray[nextStringIndex] = new String(charArray).intern();
        }
        labels = destArray;
    }

    public OperatorDistributionPanel(AuditFrame auditFrame) {
        super(auditFrame);
        operator = Operator.getOperatorAll();
        operatorPanel = new JPanel();
        operatorCombo = new AComboBox();

        xLabel = labels[2];
        yLabel = "";
        // 41 buckets of 0.01 from -0.2 span ratios from about 0.63 to 1.62 times the expected
        // value.
        startX = -0.2;
        stepX = 0.01;
        tickText = 41;
        highlightColor = new Color(0, 128, 0);

        center = 0.0;
        bandwidth = 0.075;
        setThresholds(50, -.05, 0.05, 0.7, 1.6);

        counts = new int[tickText];

        setLayout(new BorderLayout());
        this.addComponentListener(new ShownRecalcListener(this));

        setLayout(new BorderLayout());
        operatorPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 10, 10));
        operatorPanel.setSize(400, 20);
        // labels[0] is passed as the BorderLayout constraint for the operator bar; the label text
        // comes from the resources under labels[1].
        this.add(operatorPanel, labels[0]);
        operatorPanel.add(new JLabel(AuditFrame.getResource().getString(OperatorDistributionPanel.labels[1])));
        operatorPanel.add(operatorCombo);
        operatorCombo.addItemListener(new OperatorSelectListener(this));
    }

    void populateOperators() {
        // Cleared first so repeated calls do not duplicate entries.
        operatorCombo.removeAllItems();

        Iterator iterator = Operator.iterator();
        while (iterator.hasNext())
            operatorCombo.addItem(iterator.next());
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        Dimension size = getSize();
        Dimension panelSize = operatorPanel.getSize();
        // The chart area starts below the operator bar; a 600x400 panel with a 40-pixel-high bar
        // draws into (0, 40, 600, 360).
        Rectangle rect = new Rectangle(0, panelSize.height, size.width, size.height - panelSize.height);
        Draw((Graphics2D) g, rect, false);
    }

    @Override
    public void Recalc() {
        stats.clear();
        for (int i = 0; i < tickText; i++) {
            counts[i] = 0;
        }

        Set<Object> wayBillSet = new HashSet<>();

        for (int nIndex = 0; nIndex != frame.data.size(); nIndex++) {
            DataItem dataItem = frame.data.elementAt(nIndex);
            // items with an operator code are matched by code, the others by operator name
            if (operator.getCode() != 0) {
                if (dataItem.operatorCode > 0) {
                    // Codes are compared only when the item has a positive code; items with code 0
                    // or less fall back to a case-insensitive name match.
                    if (operator.getCode() != dataItem.operatorCode)
                        continue;
                } else if (!operator.toString().equalsIgnoreCase(dataItem.operatorName))
                    continue;
            }

            if (dataItem.date != null) {
                if (dataItem.date.before(frame.fromDate) || dataItem.date.after(frame.toDate))
                    continue;

                double yValue = dataItem.measurement;
                if (Double.isNaN(yValue))
                    continue;
                // Non-positive measurements are skipped because their logarithm is undefined; the
                // id check keeps only the first passing item per id.
                if (yValue <= 0.0 || wayBillSet.contains(dataItem.id))
                    continue;
                wayBillSet.add(dataItem.id);
                // Expected value is quadratic in crl, plus 0.01768 for category "2". Example: crl
                // 50 gives 0.6977 + 0.5945 - 0.2590 = 1.0332.
                double version = 0.6977 + 0.01189 * dataItem.crl - 0.0001036 * dataItem.crl * dataItem.crl;
                double ext = 0.0;
                if ("2".equals(dataItem.category))
                    ext = 0.01768;
                // A measurement 1.1 times the expected value gives log10 0.0414 and (0.0414 + 0.2)
                // / 0.01 = 24.14, truncated to bucket 24.
                double dVal = Math.log10(yValue / (version + ext));
                int bucket = (int) ((dVal - startX) / stepX);
                // Every ratio enters stats, even those outside the bucket range.
                stats.addValue(dVal);
                if (bucket >= 0 && bucket < tickText) {
                    counts[bucket]++;
                }
            }
        }

        // Runs last, once counts and stats hold this pass's data.
        super.Recalc();
    }
}
