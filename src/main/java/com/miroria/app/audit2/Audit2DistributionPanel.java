/*
 * A Swing panel, built on DistributionPanel, that shows a 41-bin histogram of one value type taken
 * from the owning audit frame's data items. The constructor builds a control row with operator,
 * type, minimum-count and chart selectors. It fills the chart selector from a database query keyed
 * by the upper-cased type, and registers listener objects built around this panel. Recalc walks
 * the frame's data forward or backward according to sortOrder and filters it by operator and date
 * range. It then bins each item's value either as a ratio to the chart or as the chart's delta,
 * into the inherited counts array that super.Recalc and Draw then use.
 */
package com.miroria.app.audit2;

import com.miroria.api.calculator.Calculator;
import com.miroria.api.chart.Chart;
import com.miroria.api.controls.AComboBox;
import com.miroria.api.controls.NumericTextField;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;
import com.miroria.app.audit.AuditFrame;
import com.miroria.app.audit.DistributionPanel;
import com.miroria.app.audit.Operator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 *  Distribution histogram panel for <code>Audit2Frame</code>.
 *
 *  @see Audit2Frame
 *
 */
class Audit2DistributionPanel extends DistributionPanel
  {
    /**
     * Chosen in the constructor from the type, and replaceable through the chart combo; its type
     * decides whether Recalc bins ratios or deltas.
     */
    Chart chart;
    String distType;

    /**
     * A value of 2 walks the data from last to first; any non-zero value also stops binning once
     * minCount items are binned.
     */
    public int sortOrder;
    /**
     * Used only when sortOrder is non-zero; with 10, the first ten binned items in walk order are
     * kept, and with 0 or 1 only the first.
     */
    public int minCount;

    /**
     * Recalc accepts an item when this operator's text equals the resource text at strings[1] or
     * the item's valueA.
     */
    public Operator operator = Operator.getOperatorAll();

    /**
     * These five counters are reset to zero at the start of each Recalc.
     */
    int countInRange;
    int countLow;
    int countMid;
    int countHigh;
    int countBeforeStart;

    double total;

    int sampleCount;

    /**
     * The dates of the first and last items that pass the filters, in walk order, so with
     * sortOrder 2 firstDate is the later one; both stay null when nothing passes.
     */
    Date firstDate;
    Date lastDate;

    JLabel operatorLabel = new JLabel();
    AComboBox operatorCombo = new AComboBox();
    JLabel valueLabel = new JLabel();
    AComboBox typeCombo = new AComboBox();
    NumericTextField minCountField = new NumericTextField("", 5);
    AComboBox chartCombo = new AComboBox();

    protected JPanel controlPanel = new JPanel();

    /**
     * Created once for all panels in the static block and handed to chart.Delta for each item.
     */
    private static Calculator calculator;

    /**
     * Filled by the static block at matching indices; entries serve as resource keys, layout
     * constraints, the chart query and the value-type names that Recalc compares against.
     */
    private static final String[] strings = new String[21];

    // Obfuscated string table, XOR-decoded at class load.
    static
      {
        String[] encoded = new String[]
          {
            "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", ""
          };
        for (int i = 0; i < encoded.length; i++)
          {
            strings[i] = decode(encoded[i]);
          }
        calculator = new Calculator(null);
      }

    /**
     * Each character is XORed with one of five keys chosen by its index mod 5; index 7, for
     * example, uses key 46. The result is interned.
     */
    private static String decode(String text)
      {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++)
          {
            int key;
            switch (i % 5)
              {
                case 0:
                    key = 108;
                    break;
                case 1:
                    key = 40;
                    break;
                case 2:
                    key = 46;
                    break;
                case 3:
                    key = 36;
                    break;
                default:
                    key = 24;
                    break;
              }
            chars[i] = (char) (chars[i] ^ key);
          }
        return new String(chars).intern();
      }

    /**
     * Sets up the histogram parameters, builds the north control area, fills the combos, then
     * loads the charts available for the type.
     */
    public Audit2DistributionPanel(Audit2Frame frame, String type)
      {
        super(frame);
        this.distType = type;
        chart = Chart.getChart(type, null);
        yLabel = "";
        highlightColor = new Color(0, 255, 0);
        center = 0.0;
        // 41 bins fit both modes: ratios from 0 to 2.00 in steps of 0.05, and deltas from -2.0
        // upward in steps of 0.1.
        tickText = 41;
        counts = new int[tickText];

        setLayout(new BorderLayout());
        controlPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 10, 10));
        controlPanel.setSize(400, 20);
        JPanel northPanel = new JPanel(new BorderLayout());
        northPanel.add(controlPanel, strings[14]);
        JPanel chartPanel = new JPanel();
        chartPanel.add(chartCombo);
        northPanel.add(chartPanel, strings[13]);
        add(northPanel, strings[12]);

        operatorLabel.setText(AuditFrame.getResource()
                                        .getString(strings[17]));
        controlPanel.add(operatorLabel);
        Iterator iterator = Operator.iterator();
        while (iterator.hasNext())
          {
            operatorCombo.addItem(iterator.next());
          }
        operatorCombo.setPreferredSize(new Dimension(160, 18));
        controlPanel.add(operatorCombo);

        typeCombo.addItem(AuditFrame.getResource()
                                    .getString(strings[1]));
        typeCombo.addItem(AuditFrame.getResource()
                                    .getString(strings[19]));
        typeCombo.addItem(AuditFrame.getResource()
                                    .getString(strings[18]));
        typeCombo.setPreferredSize(new Dimension(80, 18));
        controlPanel.add(typeCombo);

        minCountField.setPreferredSize(new Dimension(50, 18));
        controlPanel.add(minCountField);
        minCountField.setEnabled(false);
        minCountField.setHorizontalAlignment(NumericTextField.RIGHT);
        // Integer-only parsing matches applyMinCount, which reads the field as a whole number.
        DecimalFormat format = new DecimalFormat(strings[16]);
        format.setParseIntegerOnly(true);
        minCountField.setFormat(format);

        valueLabel.setText(AuditFrame.getResource()
                                     .getString(strings[20]));
        controlPanel.add(valueLabel);

        // Listeners are added only after the combos are filled, so the selection changes made
        // while filling them reach no listener.
        operatorCombo.addItemListener(new OperatorComboListener(this));
        typeCombo.addItemListener(new TypeComboListener(this));
        minCountField.getDocument()
                     .addDocumentListener(new MinCountListener(this));

        try
          {
            // The single parameter is the upper-cased type; column 1 is a chart id and column 2
            // its display text. Ids that Chart.getChart cannot resolve are skipped, and the entry
            // whose reference matches the panel's current chart is selected.
            PreparedStatement s = AGlobal.getConnection()
                                         .prepareStatement(strings[15]);
            s.setString(1, type.toUpperCase());
            ResultSet rs = s.executeQuery();
            while (rs.next())
              {
                Chart c =
                    Chart.getChart(rs.getInt(1));
                if (c == null) continue;
                chartCombo.addItem(new ChartComboItem(this, c, rs.getString(2)));
                if (c.reference.equals(chart.reference)) chartCombo.setSelectedIndex(chartCombo.getItemCount() - 1);
              }
            rs.close();
            s.close();

            // Sizing the popup to the item count shows every chart without scrolling.
            chartCombo.setMaximumRowCount(chartCombo.getItemCount());
          }
        catch (SQLException ex)
          {
            // On a query failure the error is reported and the chart combo keeps whatever entries
            // were added before it.
            ErrorReport.process(ex, frame.getTitle());
          }

        chartCombo.addItemListener(new ChartComboListener(this));
      }

    void reloadOperators()
      {
        operatorCombo.removeAllItems();
        Iterator iterator = Operator.iterator();
        while (iterator.hasNext())
          {
            operatorCombo.addItem(iterator.next());
          }
      }

    /**
     * Reads the field, truncates it to int, recalculates and repaints; any exception is swallowed,
     * so a failed read leaves the histogram as drawn.
     */
    protected void applyMinCount()
      {
        try
          {
            minCount = minCountField.getLongValue()
                                    .intValue();
            Recalc();
            repaint();
          }
        catch (Exception e)
          {/* ignored */}
      }

    /**
     * <P>
     * Recalculates the histogram bins from the loaded audit data.
     * </P>
     */
    @Override
    public void Recalc()
      {
        int i;
        // Ratio mode starts the x axis at 0 with step 0.05 and no bandwidth; the other mode starts
        // at -2.0 with step 0.1 and bandwidth 1.0.
        if (chart.type.equals(strings[5]))
          {
            xLabel = distType + strings[9];
            startX = 0.0;
            stepX = 0.05;
            bandwidth = 0.0;
          }
        else
          {
            xLabel = strings[7] + distType;
            startX = -2.0;
            stepX = 0.1;
            bandwidth = 1.0;
          }
        for (i = 0; i < tickText; i++)
          {
            counts[i] = 0;
          }

        countInRange = 0;
        countLow = 0;
        countMid = 0;
        countHigh = 0;
        countBeforeStart = 0;

        // minValue is reset to 0 here, so the delta bin index below reduces to (delta - startX) /
        // stepX.
        total = 0.0;
        minValue = 0.0;
        step = 0.0;
        maxValue = 0.0;

        firstDate = null;
        lastDate = null;

        int first = 0;
        int end = auditFrame.data.size();
        int increment = 1;
        double value = 0.0;

        // Walking backward runs from size-1 down to -1; on empty data both directions run no
        // iterations.
        if (sortOrder == 2)
          {
            first = end - 1;
            end = -1;
            increment = -1;
          }

        if (chart == null) return;

        for (int index = first, processed = 0; index != end; index += increment)
          {
            DataItem item = (DataItem) auditFrame.data.elementAt(index);
            // Items must match the operator, carry a date and fall within fromDate and toDate
            // inclusive.
            if (operator.toString().compareTo(AuditFrame.getResource().getString(strings[1])) == 0
                || operator.toString().compareTo(item.valueA) == 0)
              if (item.date != null)
                if (!item.date.before(auditFrame.fromDate))
                  if (!item.date.after(auditFrame.toDate))
                    {
                      // Dates are recorded before the value is checked, so items with a missing or
                      // non-positive value still widen the date span.
                      if (firstDate == null) firstDate = item.date;
                      lastDate = item.date;

                      // NaN stays when distType matches none of the eight names, and such items
                      // are not binned.
                      value = Double.NaN;

                      if (distType.equals(strings[3])) value = item.firstValue;
                      else if (distType.equals(strings[8])) value = item.secondValue;
                      else if (distType.equals(strings[0])) value = item.thirdValue;
                      else if (distType.equals(strings[2])) value = item.fourthValue;
                      else if (distType.equals(strings[11])) value = item.fifthValue;
                      else if (distType.equals(strings[4])) value = item.sixthValue;
                      else if (distType.equals(strings[6])) value = item.seventhValue;
                      else if (distType.equals(strings[10])) value = item.eighthValue;

                      if (!Double.isNaN(value))
                        {
                          // Non-positive values are skipped before they are binned or counted
                          // toward minCount.
                          if (value <= 0) continue;
                          if (chart.type.equals(strings[5]))
                            {
                              // The value is divided by the chart value at the item's age in
                              // weeks, and the ratio is capped at 2.00, so anything at or above
                              // 2.00 falls in the last bin, index 40.
                              double ratio = value / chart.getY(item.days / 7.0, 0);
                              if (ratio > 2.00) ratio = 2.00;

                              counts[(int) (ratio / 0.05)]++;
                            }
                          else
                            {
                              // A NaN delta is dropped, and so is any index outside 0 to 40; a
                              // delta of 0.0 maps to (0 + 2.0) / 0.1, which is bin 20.
                              double delta = chart.Delta(item.days / 7.0, value, calculator);
                              if (Double.isNaN(delta)) continue;
                              int j = (int) ((delta - minValue - startX) / stepX);
                              if (j < 0 || j >= tickText) continue;
                              counts[j]++;
                            }
                          // Only binned items count toward minCount, because every skip above uses
                          // continue before this point.
                          if (sortOrder != 0)
                            {
                              processed++;
                              if (processed >= minCount) break;
                            }
                        }
                    }
          }

        // The superclass finishes the histogram from the freshly filled counts.
        super.Recalc();
      }

    /**
     * Paints the base panel, then draws the histogram into the panel's bounds made 24 pixels
     * shorter.
     */
    @Override
    public void paint(Graphics graphics)
      {
        super.paint(graphics);
        Rectangle r = getBounds();
        r.height = r.height - 24;
        Draw((Graphics2D) graphics, r, false);
      }

  }
