/*
 * Condition panel for numeric values. An eight-entry operator combo chooses between two operators
 * without arguments, five single-value comparisons and a range, with NumericTextFields for the
 * bounds. updateState restores the combo and fields from an existing OperatorCondition. commit
 * writes the chosen index and field values back to the query model as an operator code, and
 * disabling resets the model operator to 0. The label order, the index switch in commit and the
 * operator checks in updateState must agree.
 */
package com.miroria.app.query;

import com.miroria.api.controls.AComboBox;
import com.miroria.api.controls.NumericTextField;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.JLabel;

class NumericConditionPanel extends ConditionPanel {

  NumericConditionPanel(QueryItem queryItem) {
    super(queryItem);

    this.queryItem = queryItem;

    add(operatorBox, 1, 2);
    add(valueField, 1, 2);

    add(rangeLabel, 1, 3);
    add(upperValueField, 1, 3);

    // This sequence fixes the combo index order; commit maps indices 0 through 7 to operator codes
    // 2, 1, 5, 9, 8, 11, 10 and 7.
    operatorBox.addItem(QueryFrame.resources.getString(labels[5]));
    operatorBox.addItem(QueryFrame.resources.getString(labels[0]));
    operatorBox.addItem(QueryFrame.resources.getString(labels[1]));
    operatorBox.addItem(QueryFrame.resources.getString(labels[3]));
    operatorBox.addItem(QueryFrame.resources.getString(labels[2]));
    operatorBox.addItem(QueryFrame.resources.getString(labels[4]));
    operatorBox.addItem(QueryFrame.resources.getString(labels[8]));
    operatorBox.addItem(QueryFrame.resources.getString(labels[7]));

    // Values display with 1 to 5 integer digits and up to 3 fraction digits, so 12.5 stays 12.5
    // and 3.14159 shows as 3.142.
    numberFormat.setMinimumIntegerDigits(1);
    numberFormat.setMaximumIntegerDigits(5);
    numberFormat.setMinimumFractionDigits(0);
    numberFormat.setMaximumFractionDigits(3);

    valueField.setFormat(numberFormat);
    upperValueField.setFormat(numberFormat);

    // The value fields and range label stay hidden until commit picks an operator that needs them.
    valueField.setVisible(false);
    rangeLabel.setVisible(false);
    upperValueField.setVisible(false);

    operatorBox.addActionListener(new OptionItemListener(this, queryItem));
    valueField.setInputVerifier(new NumericFieldVerifier(this, queryItem));
    upperValueField.setInputVerifier(new OtherNumericFieldVerifier(this, queryItem));

    enableCondition(false);

  }

  @Override
  void enableCondition(boolean enable) {
    // Disabling clears the model condition with operator 0; enabling leaves the model alone until
    // an operator is chosen.
    if (!enable) {
      if (conditionValue != null) { // may be null if not init'ed
        queryItem.model.setOperator(conditionValue, 0);
      }
    }
    operatorBox.setVisible(enable);
    valueField.setVisible(false);
    rangeLabel.setVisible(false);
    upperValueField.setVisible(false);

    // Both value fields are emptied in either direction, so re-enabling starts from blank inputs.
    valueField.setText("");
    upperValueField.setText("");

  }

  @Override
  void updateState(OperatorCondition c) {
    super.updateState(c);

    valueField.setVisible(false);
    rangeLabel.setVisible(false);
    upperValueField.setVisible(false);
    // Clearing the combo selection first means a null condition, or an operator code not handled
    // below, leaves no operator chosen.
    operatorBox.setSelectedItem(null);

    if (c == null) {
      return;
    }
    checkBox.setSelected(true);

    if (c.getOperator() == 2) {
      operatorBox.setSelectedIndex(0);
      return;
    }
    if (c.getOperator() == 1) {
      operatorBox.setSelectedIndex(1);
      return;
    }

    if (c.getOperator() == 5) {
      // The argument is cast to Double, so a condition with this operator must carry a Double; any
      // other type throws ClassCastException here.
      valueField.setValue( (Double) c.getArg1());
      operatorBox.setSelectedIndex(2);
      return;
    }
    if (c.getOperator() == 9) {
      valueField.setValue( (Double) c.getArg1());
      operatorBox.setSelectedIndex(3);
      return;
    }
    if (c.getOperator() == 8) {
      valueField.setValue( (Double) c.getArg1());
      operatorBox.setSelectedIndex(4);
      return;
    }
    if (c.getOperator() == 11) {
      valueField.setValue( (Double) c.getArg1());
      operatorBox.setSelectedIndex(5);
      return;
    }
    if (c.getOperator() == 10) {
      valueField.setValue( (Double) c.getArg1());
      operatorBox.setSelectedIndex(6);
      return;
    }
    // The range operator restores both bounds; arguments 10.0 and 20.0 fill the lower and upper
    // fields and select index 7.
    if (c.getOperator() == 7) {
      rangeLabel.setVisible(true);
      valueField.setValue( (Double) c.getArg1());
      upperValueField.setValue( (Double) c.getArg2());
      operatorBox.setSelectedIndex(7);
      return;
    }

  }

  /**
   * Hides every value control first, then shows only the ones the selected index needs.
   */
  void commit() {
    valueField.setVisible(false);
    rangeLabel.setVisible(false);
    upperValueField.setVisible(false);
    int index = operatorBox.getSelectedIndex();
    // Each combo index maps to an operator code of the query model.
    try {
      switch (index) {
        case 0:
          queryItem.model.setOperator(conditionValue, 2);
          break;
        case 1:
          queryItem.model.setOperator(conditionValue, 1);
          break;
        case 2:
          // If reading a field's number throws, the catch below resets the model operator to 0.
          valueField.setVisible(true);
          queryItem.model.setCondition(conditionValue, 5, valueField.getDoubleValue());
          break;
        case 3:
          valueField.setVisible(true);
          queryItem.model.setCondition(conditionValue, 9, valueField.getDoubleValue());
          break;
        case 4:
          valueField.setVisible(true);
          queryItem.model.setCondition(conditionValue, 8,
                            valueField.getDoubleValue());
          break;
        case 5:
          valueField.setVisible(true);
          queryItem.model.setCondition(conditionValue, 11,
                            valueField.getDoubleValue());
          break;
        case 6:
          valueField.setVisible(true);
          queryItem.model.setCondition(conditionValue, 10, valueField.getDoubleValue());
          break;
        case 7:
          valueField.setVisible(true);
          rangeLabel.setVisible(true);
          upperValueField.setVisible(true);
          queryItem.model.setCondition(conditionValue, 7,
                            valueField.getDoubleValue(), upperValueField.getDoubleValue());
          break;
        // Index -1, meaning no selection, clears the condition.
        default:
          queryItem.model.setOperator(conditionValue, 0);
      }
    }
    catch (Exception e) {
      // Any exception while reading values or updating the model clears the condition instead of
      // propagating out of commit.
      queryItem.model.setOperator(conditionValue, 0);
    }

  }

  final QueryItem queryItem;

  AComboBox operatorBox = new AComboBox();
  NumericTextField valueField = new NumericTextField("", 8);
  NumericTextField upperValueField = new NumericTextField("", 8);
  /**
   * Label shown between the lower and upper bound when the range operator is active.
   */
  JLabel rangeLabel = new JLabel(QueryFrame.resources.getString(labels[6]));

  /**
   * This one format object is shared by both value fields, so changing it affects how both bounds
   * display.
   */
  DecimalFormat numberFormat = (DecimalFormat) NumberFormat.getNumberInstance();

  // Resource keys are stored XOR-encoded.
  private static final String[] labels = {
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode("")
  };

  /**
   * XORs each character with a key picked by its index modulo 5 and interns the result. The key
   * cycle differs from the other panel's, so encoded strings cannot be swapped between the two
   * classes.
   */
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 30;
          break;
        case 1:
          key = 38;
          break;
        case 2:
          key = 85;
          break;
        case 3:
          key = 47;
          break;
        default:
          key = 59;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
