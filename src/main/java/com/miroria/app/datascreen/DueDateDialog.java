package com.miroria.app.datascreen;

import com.miroria.api.calculator.Variable;
import com.miroria.api.chart.Chart;
import com.miroria.api.controls.AButton;
import com.miroria.api.controls.ACheckBox;
import com.miroria.api.controls.APanel;
import com.miroria.api.controls.ATextField;
import com.miroria.api.controls.NumericTextField;
import com.miroria.api.data.Dictionary;
import com.miroria.api.data.Lists;
import com.miroria.api.data.RecordTree;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.DateDiff;
import com.miroria.api.utils.Lang;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import org.talrilia.CRL;

/**
 * The DueDateDialog class estimates the gestational age from dates and chart measurements.
 */
class DueDateDialog extends JDialog {

  protected RecordTree records;
  protected ArrayList<ChartInputPanel> rows = new ArrayList<ChartInputPanel>();

  protected DecimalFormat format = (DecimalFormat)NumberFormat.getInstance();
  protected JPanel buttonPanel = new JPanel();
  protected AButton okButton = new AButton();
  protected AButton cancelButton = new AButton();

  protected ACheckBox periodCheckBox;
  protected ACheckBox dueDateCheckBox;
  protected ACheckBox ultrasoundCheckBox;
  protected ACheckBox weeksDaysCheckBox = new ACheckBox();

  protected NumericTextField weeksField = new NumericTextField();
  protected NumericTextField daysField = new NumericTextField();

  protected double weeks;
  protected double startWeeks;

  protected double ultrasoundWeeks;

  protected int periodIndex = -1;
  protected int recordIndex = -1;
  protected int cycleDays;
  protected int cycleLength;

  protected java.sql.Date lastPeriodDate;
  protected java.sql.Date ultrasoundDate;
  protected java.sql.Date eventDate;

  protected ATextField resultField = new ATextField();

  private static final String[] globalNames;
  private static final String[] strings;

  static {
    int index = 0;
    strings = new String[65];
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    strings[index++] = decodeString(xorChars(""));
    globalNames = new String[17];
    globalNames[0] = strings[24];
    globalNames[1] = strings[31];
    globalNames[2] = strings[8];
    globalNames[3] = strings[41];
    globalNames[4] = strings[37];
    globalNames[5] = strings[38];
    globalNames[6] = strings[40];
    globalNames[7] = strings[39];
    globalNames[8] = strings[36];
    globalNames[9] = decodeString(xorChars(""));
    globalNames[10] = strings[53];
    globalNames[11] = strings[51];
    globalNames[12] = strings[58];
    globalNames[13] = strings[52];
    globalNames[14] = strings[62];
    globalNames[15] = strings[50];
    globalNames[16] = strings[55];
  }

  /**
   * Registers due date variables with {@link Dictionary}.
   */
  public static void init() {
    for (String var : globalNames)
      Dictionary.setGlobal(var, true);
  }

  /**
   * Tests if the field is a valid entry.  The stored gestational days are updated from the due date.  If the edit
   * conflicts with the due date, a message is shown.
   *
   * @return  {@code true} if the field input is valid, otherwise {@code false}.
   */
  static boolean isValidInput(Component field, RecordTree records) {
    java.util.Date dueDate, formDueDate;

    if (records.isReadOnly()) return true;
    int verifyLevel = getInt(records, strings[54]);
    if (verifyLevel != 1 && verifyLevel != 2 && verifyLevel != 4) return true;
    String str = field.getName().toLowerCase();

    // Set when the stored due date differs from the calculated one
    boolean dueDateChanged = false;
    if (str.startsWith(strings[47])) {
      java.util.Date calculated = calculateDueDate(records);
      formDueDate = getDate(records, strings[22]);
      if (calculated == null ? formDueDate != null
        : formDueDate == null || DateDiff.getDiff(Calendar.DATE, calculated, formDueDate) != 0) {
        dueDateChanged = true;
        records.store(strings[22], calculated, null);
      }
    }

    // Use the due date
    dueDate = getDate(records, strings[33]);
    if (dueDate == null) return true;

    // Get the current record number
    int current = records.getCurrentRecord(strings[19]);

    java.util.Date lastPeriod = getDate(records, strings[24]);
    if (lastPeriod == null) return true;

    int newPeriodIx = getInt(records, strings[11]);
    if (newPeriodIx < 0) return true;
    int storedDays = getInt(records, strings[48]);
    int dueDateDays = 280 - DateDiff.getDiff(Calendar.DATE, lastPeriod, dueDate);
    if (dueDateDays < 0 || dueDateDays > 320) dueDateDays = 0;
    if (dueDateDays != storedDays) {
      records.store(strings[10], dueDateDays, null);

      // Store the estimated days in weeks and days
      if (dueDateDays > 0) {
        records.store(strings[46], dueDateDays / 7, null);
        records.store(strings[49], dueDateDays % 7, null);
      }
      else {
        records.remove(strings[46], null);
        records.remove(strings[49], null);
      }
    }

    boolean doVerify = false;
    if (dueDateChanged && getBoolean(records, strings[1])) doVerify = true;
    else if (newPeriodIx == current + 1) {

      // Warn if the edited field is one of the enabled fields
      if (getBoolean(records, strings[45]) && str.equalsIgnoreCase(strings[53])) doVerify = true;
      else if (getBoolean(records, strings[57]) && str.equalsIgnoreCase(strings[51])) doVerify = true;
      else if (getBoolean(records, strings[63]) && str.equalsIgnoreCase(strings[58])) doVerify = true;
      else if (getBoolean(records, strings[60]) && str.equalsIgnoreCase(strings[52])) doVerify = true;
      else if (getBoolean(records, strings[64]) && str.equalsIgnoreCase(strings[62])) doVerify = true;
      else if (getBoolean(records, strings[56]) && str.equalsIgnoreCase(strings[50])) doVerify = true;
      else if (getBoolean(records, strings[61]) && str.equalsIgnoreCase(strings[55])) doVerify = true;
    }

    if (doVerify) {
      ResourceBundle resource = DataFrame.getResource();
      JOptionPane.showMessageDialog(AGlobal.getFrame(), resource.getString(strings[59]),
        resource.getString(strings[9]), JOptionPane.INFORMATION_MESSAGE);
      return false;
    }
    return true;
  }

  /**
   * Calculates the estimated due date.
   *
   * @return  The estimated due date or {@code null} if it can't be calculated.
   */
  private static java.util.Date calculateDueDate(RecordTree records) {
    int code = getInt(records, strings[31]);
    if (code == 0) return null;

    java.util.Date lastPeriod = getDate(records, strings[8]);
    if (lastPeriod != null) {
      GregorianCalendar eddCal = new GregorianCalendar();
      eddCal.setTime(lastPeriod);
      if (code == 1) {

        // Add 40 weeks
        eddCal.add(Calendar.DATE, 280);

        // If a cycle length is known and valid, adjust for a cycle other than 28 days
        if (getInt(records, strings[41]) == 1 && getBoolean(records, strings[37])) {
          int cycleLength = getInt(records, strings[38]);
          if (cycleLength > 0) eddCal.add(Calendar.DATE, cycleLength - 28);
        }
      }
      else if (code == 2) {

        // Add 38 weeks
        eddCal.add(Calendar.DATE, 266);
      }
      else if (code != 3) return null;
      return eddCal.getTime();
    }
    if (code == 4) {
      java.util.Date date = getDate(records, strings[40]);
      if (date != null) {
        GregorianCalendar eddl = new GregorianCalendar();
        eddl.setTime(date);
        Variable variable = records.get(strings[39], null);
        if (variable != null) {
          double value = variable.toDouble();
          if (!Double.isNaN(value)) {
            int daysOnSet;

            // Above 36 use the CRL model, otherwise the chart when it is available
            if (value > 36) daysOnSet = (int)Math.round(new CRL((float)value).ga_days());
            else {
              Chart chart = Chart.getChart(strings[42], null);
              daysOnSet = chart != null ? (int)(chart.getX(value, 0) * 7) : (int)Math.round(new CRL((float)value)
                .ga_days());
            }
            if (daysOnSet > 0) {

              // Set the estimated date of delivery
              eddl.add(Calendar.DATE, 280 - daysOnSet);
              return eddl.getTime();
            }
          }
        }
      }
      return null;
    }
    if (code == 5) {
      java.util.Date date = getDate(records, strings[36]);
      if (date != null) {
        GregorianCalendar eddc = new GregorianCalendar();
        eddc.setTime(date);
        eddc.add(Calendar.DATE, 266);
        return eddc.getTime();
      }
    }
    return null;
  }

  /**
   * Gets the date from the form with the specified name.
   *
   * @param records    The data structure to search.
   * @param formField  The name of the field.
   * @return           The date of the form field name, or {@code null} if the date doesn't exist.
   */
  private static java.util.Date getDate(RecordTree records, String formField) {
    Variable dateVariable = records.get(formField, null);
    return dateVariable == null ? null : dateVariable.toDate();
  }

  /**
   * Gets the integer math value of the form with the specified name.
   *
   * @param records    The data structure to search.
   * @param formField  The name of the field.
   * @return           The integer value of the field or 0 if it doesn't exist.
   */
  private static int getInt(RecordTree records, String formField) {
    Variable variable = records.get(formField, null);
    return variable == null ? 0 : variable.toInt();
  }

  /**
   * Gets {@code true} if the field is {@code true}.
   *
   * @param records    The data structure to search.
   * @param formField  The name of the field.
   * @return           {@code true} if the field value is {@code true}.
   */
  private static boolean getBoolean(RecordTree records, String formField) {
    Variable var = records.get(formField, null);
    return var != null && var.isTrue();
  }

  /**
   * Creates a new {@link DueDateDialog} for the specified due date and gestational age variables.
   *
   * @param parent   The parent {@link Frame}.
   * @param records  The {@link RecordTree} data object.
   */
  public DueDateDialog(Frame parent, RecordTree records) {
    super(parent, true);

    this.records = records;

    setTitle(DataFrame.getResource().getString(strings[9]));
    setContentPane(new APanel());
    getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

    // One decimal place
    format.setMaximumIntegerDigits(3);
    format.setMaximumFractionDigits(1);
    format.setMinimumFractionDigits(1);

    Variable variable = records.get(strings[24], null);
    if (variable != null) lastPeriodDate = java.sql.Date.valueOf(variable.toString());

    // Get the stored gestational days and the period record number
    variable = records.get(strings[10], null);
    if (variable != null) startWeeks = weeks = variable.toDouble() / 7;
    variable = records.get(strings[11], null);
    if (variable != null) periodIndex = variable.toInt() - 1;
    recordIndex = records.getCurrentRecord(strings[19]);
    if (recordIndex != periodIndex && periodIndex >= 0) {
      variable = records.get(strings[33], null);
      if (variable != null) eventDate = java.sql.Date.valueOf(variable.toString());
      JPanel cycleCheckBoxPanel = new JPanel();
      cycleCheckBoxPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
      getContentPane().add(cycleCheckBoxPanel);
      String cycleDisplay = DataFrame.getResource().getString(strings[5]);
      variable = records.get(strings[24], periodIndex);
      if (variable != null) {
        java.util.Date d = java.sql.Date.valueOf(variable.toString());
        cycleDisplay += DateFormat.getDateInstance().format(d);
      }

      // Append the list text of the record
      String maternityScreenText = Lists.getListText(strings[16], periodIndex, records);
      if (maternityScreenText != null && maternityScreenText.length() > 0) cycleDisplay += strings[30] +
        maternityScreenText + "";

      // Create the check box
      periodCheckBox = new ACheckBox();
      periodCheckBox.setText(cycleDisplay);
      periodCheckBox.setSelected(true);
      cycleCheckBoxPanel.add(periodCheckBox);
      periodCheckBox.addActionListener(new ClearPrimaryCheckBoxesListener(this));

      JOptionPane.showMessageDialog(AGlobal.getFrame(), DataFrame.getResource().getString(strings[12]),
        getTitle(), JOptionPane.WARNING_MESSAGE);
    }

    variable = records.get(strings[22], null);
    if (variable != null && variable.isTrue()) {
      ultrasoundDate = java.sql.Date.valueOf(variable.toString());
      JPanel ultrasoundCheckBoxPanel = new JPanel();
      ultrasoundCheckBoxPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
      getContentPane().add(ultrasoundCheckBoxPanel);
      String ultrasoundDisplay = DataFrame.getResource().getString(strings[13]);
      String status = Lists.getListText(strings[31], records);
      if (status.length() > 0) {
        ultrasoundDisplay += strings[4] + status;
        variable = records.get(strings[8], null);
        if (variable != null) {
          java.util.Date date = java.sql.Date.valueOf(variable.toString());
          ultrasoundDisplay += " ";
          ultrasoundDisplay += DateFormat.getDateInstance().format(date);
        }

        // Append the list text
        String maternityScreenText = Lists.getListText(strings[25], records);
        if (maternityScreenText != null && maternityScreenText.length() > 0) {
          ultrasoundDisplay += strings[30] + maternityScreenText + "";
        }
      }

      // Create the check box
      dueDateCheckBox = new ACheckBox();
      dueDateCheckBox.setText(ultrasoundDisplay);
      ultrasoundCheckBoxPanel.add(dueDateCheckBox);

      // Check the box unless the period check box is shown
      if (periodCheckBox == null) {
        variable = records.get(strings[1], null);
        if (variable != null && variable.isTrue()) dueDateCheckBox.setSelected(true);
      }
      dueDateCheckBox.addActionListener(new ResetSelectionAction(this));
    }
    addChartRow(strings[17]);
    addChartRow(strings[20]);
    addChartRow(strings[18]);
    addChartRow(strings[2]);
    addChartRow(strings[28]);
    addChartRow(strings[15]);
    addChartRow(strings[27]);
    if (Lang.getCurrentLocale().getLanguage().equals(strings[0])) {
      addUltrasoundRow(strings[29], strings[18], strings[27]);
    }
    JPanel weekAndDaysPanel = new JPanel();
    weekAndDaysPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
    getContentPane().add(weekAndDaysPanel);
    weeksDaysCheckBox.setText(DataFrame.getResource().getString(strings[26]));
    weekAndDaysPanel.add(weeksDaysCheckBox);
    weekAndDaysPanel.add(weeksField);
    weekAndDaysPanel.add(new JLabel(strings[32]));
    weekAndDaysPanel.add(daysField);
    DecimalFormat weeksFormat = (DecimalFormat)NumberFormat.getInstance();
    weeksFormat.setParseIntegerOnly(true);
    weeksFormat.setMaximumIntegerDigits(2);
    weeksField.setFormat(weeksFormat);
    weeksField.setColumns(3);
    DecimalFormat daysFormat = (DecimalFormat)NumberFormat.getInstance();
    daysFormat.setParseIntegerOnly(true);
    daysFormat.setMaximumIntegerDigits(1);
    daysField.setFormat(daysFormat);
    daysField.setColumns(2);
    weeksField.setEnabled(false);
    daysField.setEnabled(false);
    weeksDaysCheckBox.addItemListener(new CheckBoxItemListener(this));
    weeksField.setInputVerifier(new NumberInputVerifier(this));
    daysField.setInputVerifier(new NumericInputVerifier(this));

    if (periodCheckBox == null) {
      variable = records.get(strings[14], null);
      if (variable != null && variable.isTrue()) weeksDaysCheckBox.setSelected(true);
    }
    JPanel formulaPanel = new JPanel();
    formulaPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
    getContentPane().add(formulaPanel);
    formulaPanel.add(new JLabel(DataFrame.getResource().getString(strings[3]) + strings[21]));
    resultField.setEditable(false);
    resultField.setBackground(Color.white);
    formulaPanel.add(resultField);
    resultField.setColumns(30);
    getContentPane().add(buttonPanel);
    buttonPanel.add(okButton);
    buttonPanel.add(cancelButton);
    getRootPane().setDefaultButton(okButton);
    okButton.setText(DataFrame.getResource().getString(strings[23]));
    cancelButton.setText(DataFrame.getResource().getString(strings[6]));
    okButton.addActionListener(new ApplyChangesListener(this));

    // Bind the escape key
    getRootPane().getActionMap().put(strings[7], new DueDateCancelAction(this));
    getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke('\u001B', 0), strings[7]);
    cancelButton.addActionListener(new DisposeListener(this));
    addWindowListener(new WindowCloseListener(this));
    updateResult();
    Lang.setOrientation(this);
    pack();
  }

  /**
   * Sets whether the dialog is visible.  This method centers the window if the parameter is {@code true} before
   * showing it.
   *
   * @param state  {@code true} center and show the window.
   */
  @Override
  public void setVisible(boolean state) {
    if (state) {
      Rectangle parentBounds = getParent().getBounds();
      Dimension size = getSize();
      setLocation(parentBounds.x + (parentBounds.width - size.width) / 2, parentBounds
        .y + (parentBounds.height - size.height) / 2);
    }
    super.setVisible(state);
  }

  /**
   * Stores the estimated gestational days, and the weeks and days, when they changed, and closes the dialog.
   */
  void apply() {
    int days = (int)Math.round(weeks * 7);
    if (weeks != startWeeks) {
      records.store(strings[10], days, null);
      records.store(strings[46], days / 7, null);
      records.store(strings[49], days % 7, null);
    }
    dispose();
  }

  /**
   * Updates the displayed result of the formula.
   */
  protected void updateResult() {
    Iterator iter;
    if (periodCheckBox != null && periodCheckBox.isSelected() && lastPeriodDate != null) {
      weeks = (280 - DateDiff.getDiff(Calendar.DATE, lastPeriodDate, eventDate)) / 7d;
    }
    else if (dueDateCheckBox != null && dueDateCheckBox.isSelected() && lastPeriodDate != null) {
      weeks = (280 - DateDiff.getDiff(Calendar.DATE, lastPeriodDate, ultrasoundDate)) / 7d;
    }
    else if (weeksDaysCheckBox.isSelected()) {
      weeks = (double)cycleDays + (double)cycleLength / 7d;
    }
    else if (ultrasoundCheckBox != null && ultrasoundCheckBox.isSelected()) {
      weeks = ultrasoundWeeks;
    }
    else {

      // Calculate the average
      int count = 0;
      double num = 0;
      for (iter = rows.iterator(); iter.hasNext(); ) {
        double next = ((ChartInputPanel)iter.next()).getGestation();
        if (next > 0) {
          ++count;
          num += next;
        }
      }
      weeks = count == 0 ? 0 : (num / (double)count);
    }

    // Update the rows
    for (iter = rows.iterator(); iter.hasNext(); ) ((ChartInputPanel)iter.next()).update(weeks);

    // Update the weeks and days field
    int estimatedDays = (int)Math.round(weeks * 7);
    String formulaResult = "" + (int)Math.floor(estimatedDays / 7);
    formulaResult += " " + DataFrame.getResource().getString(strings[34]);
    formulaResult += estimatedDays % 7;
    formulaResult += " " + DataFrame.getResource().getString(strings[35]);
    resultField.setText(formulaResult);
  }

  /**
   * Adds a row for chart calculations.  If the chart is not available, the row is not added.
   *
   * @param unit  The unit to calculate.
   */
  protected void addChartRow(String unit) {
    double next, firstMeasurement = Double.NaN;
    int num = records.getRecordCount(strings[44]);
    if (num < 1) return;

    // With a single record only get its measurement
    if (num == 1) {
      Variable variable = records.get(strings[43] + unit, null);
      if (variable != null) firstMeasurement = variable.toDouble();
      else return;
    }
    else firstMeasurement = 0;

    // Use the largest measurement of all records
    for (int i = num == 1 ? 1 : 0; i < num; ++i) {
      Variable variable = records.get(strings[43] + unit, i);
      if (variable != null) {
        next = variable.toDouble();
        if (next > firstMeasurement) firstMeasurement = next;
      }
    }

    // If not valid then return
    if (Double.isNaN(firstMeasurement) || firstMeasurement <= 0) return;

    // See if the chart is available
    Chart chart = Chart.getChart(unit, records.getCalculator());
    if (chart == null || !chart.isValid()) return;

    // Calculate the gestational age
    double gestation = 0;
    if (unit.equalsIgnoreCase(strings[17])) {

      // Use the CRL model
      CRL model = new CRL((float)firstMeasurement);
      gestation = firstMeasurement > 36 ? model.ga_weeks() : ((chart = Chart.getChart(strings[42],
        null)) != null ? chart.getX(firstMeasurement, 0) : model.ga_weeks());
    }
    else if (unit.equalsIgnoreCase(strings[18]) && chart.name.indexOf(strings[17]) > 0) {

      // Convert the measurement and use the CRL model
      double measurement = chart.getX(firstMeasurement, 0, records.getCalculator());
      CRL model = new CRL((float)measurement);
      gestation = model.ga_weeks();
    }
    else if (chart.name.startsWith(strings[19])) gestation = chart.getX(firstMeasurement, 0, records
      .getCalculator());
    if (Double.isNaN(gestation)) return;
    if (gestation <= 0) return;
    ChartInputPanel row = new ChartInputPanel(this, unit, chart, firstMeasurement, gestation);
    getContentPane().add(row);
    rows.add(row);
  }

  /**
   * Adds a row calculated from two measurements.  If a measurement is not available, the row is not added.
   *
   * @param unit        The label for the row.
   * @param hcUnit      The unit of the first measurement.
   * @param tcdUnit     The unit of the second measurement.
   */
  protected void addUltrasoundRow(String unit, String hcUnit, String tcdUnit) {
    double next, hcMeasurement = Double.NaN, tcdMeasurement = Double.NaN;
    int num = records.getRecordCount(strings[44]);
    if (num < 1) return;

    // With a single record only get its measurements
    if (num == 1) {
      Variable vhc = records.get(strings[43] + hcUnit, null);
      if (vhc != null) hcMeasurement = vhc.toDouble();
      else return;
      if ((vhc = records.get(strings[43] + tcdUnit, null)) != null) tcdMeasurement = vhc.toDouble();
      else return;
    }
    else hcMeasurement = tcdMeasurement = 0;

    // Use the largest measurements of all records
    for (int i = num == 1 ? 1 : 0; i < num; ++i) {
      Variable variable = records.get(strings[43] + hcUnit, i);
      if (variable != null) {
        next = variable.toDouble();
        if (next > hcMeasurement) hcMeasurement = next;
      }
      variable = records.get(strings[43] + tcdUnit, i);
      if (variable != null) {
        next = variable.toDouble();
        if (next > tcdMeasurement) tcdMeasurement = next;
      }
    }

    // If not valid then return
    if (Double.isNaN(hcMeasurement) || hcMeasurement <= 0) return;
    if (Double.isNaN(tcdMeasurement) || tcdMeasurement <= 0) return;

    // Gestational days from both measurements, converted to weeks
    ultrasoundWeeks = (hcMeasurement * 1.21 + tcdMeasurement * 1.02 + 49) / 7;
    ultrasoundCheckBox = new ACheckBox(unit);

    JPanel checkBoxPanel = new JPanel();
    checkBoxPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
    checkBoxPanel.add(ultrasoundCheckBox);
    getContentPane().add(checkBoxPanel);
    ultrasoundCheckBox.addActionListener(new ClearSecondaryCheckBoxesListener(this));
  }

  private static char[] xorChars(String str) {
    char[] characters = str.toCharArray();

    // Strings of one character carry an extra key on that character
    if (characters.length == 1) {
      characters[0] ^= 0x78;
    }
    return characters;
  }

  private static String decodeString(char[] cs) {
    for (int n = 0; n < cs.length; n++) {
      int key;
      switch (n % 5) {
        case 0:
          key = 32;
          break;
        case 1:
          key = 8;
          break;
        case 2:
          key = 21;
          break;
        case 3:
          key = 77;
          break;
        default:
          key = 120;
          break;
      }
      cs[n] ^= key;
    }
    return new String(cs).intern();
  }
}
