/*
 * Condition panel for dictionary-backed values: an operator combo offers four choices and an
 * editable value combo lists the entries of the dictionary list for conditionValue. updateState
 * reloads those entries and sets both combos from an existing OperatorCondition. commit turns the
 * selected operator index and selectedValue back into a query model condition. Turning the
 * condition off resets the model operator to 0.
 */
package com.miroria.app.query;

import com.miroria.api.controls.AComboBox;
import com.miroria.api.data.Dictionary;
import com.miroria.api.data.ListItem;
import com.miroria.api.data.Lists;
import com.miroria.api.data.Text;

import java.awt.Component;
import java.util.Iterator;

import javax.swing.JTextField;

class DictionaryConditionPanel extends ConditionPanel {

  DictionaryConditionPanel(QueryItem queryItem) {
    super(queryItem);

    this.queryItem = queryItem;

    add(operatorBox, 1, 2);
    add(valueBox, 1, 3);

    operatorBox.setEditable(false);
    // The combo order must match commit and updateState, which map index 0 to operator 2, index 1
    // to 1, index 2 to 3 and index 3 to 4.
    operatorBox.addItem(QueryFrame.resources.getString(labels[3]));
    operatorBox.addItem(QueryFrame.resources.getString(labels[0]));
    operatorBox.addItem(QueryFrame.resources.getString(labels[1]));
    operatorBox.addItem(QueryFrame.resources.getString(labels[2]));

    valueBox.setEditable(true);
    // The value combo stays hidden until commit selects index 2 or 3, the operators that need a
    // value.
    valueBox.setVisible(false);

    operatorBox.addActionListener(new ComboSelectListener(this, queryItem));

    Component fField = valueBox.getEditor().getEditorComponent();

    // Typing in the value combo's editor is only observed when its editor component is a
    // JTextField; otherwise no document listener is attached.
    if (fField instanceof JTextField) {
      ( (JTextField) fField).getDocument().addDocumentListener(new TextFieldDocumentListener(this, queryItem));
    }

    // Starts disabled, which hides the operator combo; the null check in enableCondition covers
    // conditionValue not being set yet.
    enableCondition(false);

  }

  @Override
  void enableCondition(boolean dummy) {

    if (dummy) {
      operatorBox.setVisible(dummy);
    }
    else {
      if (conditionValue != null) { // may be null if not init'ed
        // Disabling clears the condition in the model with operator 0, the same code commit uses
        // when nothing usable is selected.
        queryItem.model.setOperator(conditionValue, 0);
      }
      operatorBox.setVisible(dummy);
    }
    // The value combo is hidden in both branches; only commit makes it visible again.
    valueBox.setVisible(false);
  }

  @Override
  void updateState(OperatorCondition c) {
    super.updateState(c);
    // Both combos are reset before reloading, so a selection or entry list left from an earlier
    // state does not survive.
    operatorBox.setSelectedIndex( -1);
    valueBox.setVisible(false);
    valueBox.removeAllItems();
    String list = Dictionary.getList(conditionValue);
    if (list != null) {
      if (list.length() > 0) {
        // Each ListItem becomes one combo entry through Text.get on its getDna value; a null or
        // empty list leaves the value combo empty.
        Iterator iterator = Lists.iterator(list);
        while (iterator.hasNext()) {
          ListItem item = (ListItem) iterator.next();
          valueBox.addItem(Text.get(item.getDna()));
        }
      }
    }
    valueBox.setSelectedItem(null);
    // A null condition leaves the panel reset and the check box untouched.
    if (c == null) {
      return;
    }
    checkBox.setSelected(true);

    // Operator codes map back to combo indices: 2 to 0, 1 to 1, 3 to 2 and 4 to 3. For 3 and 4 the
    // argument is also restored as selectedValue, so operator 4 with argument X selects index 3
    // and shows X in the value combo.
    if (c.getOperator() == 2) {
      operatorBox.setSelectedIndex(0);
      return;
    }
    if (c.getOperator() == 1) {
      operatorBox.setSelectedIndex(1);
      return;
    }

    if (c.getOperator() == 3) {
      selectedValue = c.getArg1().toString();
      valueBox.setSelectedItem(selectedValue);
      operatorBox.setSelectedIndex(2);
      return;
    }
    if (c.getOperator() == 4) {
      selectedValue = c.getArg1().toString();
      valueBox.setSelectedItem(selectedValue);
      operatorBox.setSelectedIndex(3);
    }
  }

  /**
   * Indices 2 and 3 need a non-empty selectedValue; with a null or empty value they fall back to
   * operator 0, so no condition is written with an empty argument. The value combo stays visible
   * for these indices so a value can still be entered.
   */
  void commit() {
    int index = operatorBox.getSelectedIndex();
    switch (index) {
      case 0:
        queryItem.model.setOperator(conditionValue, 2);
        valueBox.setVisible(false);
        break;
      case 1:
        queryItem.model.setOperator(conditionValue, 1);
        valueBox.setVisible(false);
        break;
      case 2:
        if (selectedValue != null) {
          if (selectedValue.length() > 0) {
            queryItem.model.setCondition(conditionValue, 3, selectedValue);
          }
          else {
            queryItem.model.setOperator(conditionValue, 0);
          }
        }
        else {
          queryItem.model.setOperator(conditionValue, 0);
        }
        valueBox.setVisible(true);
        break;
      case 3:
        if (selectedValue != null) {
          if (selectedValue.length() > 0) {
            queryItem.model.setCondition(conditionValue, 4, selectedValue);
          }
          else {
            queryItem.model.setOperator(conditionValue, 0);
          }
        }
        else {
          queryItem.model.setOperator(conditionValue, 0);
        }
        valueBox.setVisible(true);
        break;
      // Index -1, the state updateState leaves when no condition matches, lands here and clears
      // the model operator.
      default:
        queryItem.model.setOperator(conditionValue, 0);
        valueBox.setVisible(false);
        break;
    }
  }

  AComboBox operatorBox = new AComboBox();
  AComboBox valueBox = new AComboBox();
  /**
   * Value used by commit for operators 3 and 4; null or empty means no value condition is written.
   */
  String selectedValue;

  final QueryItem queryItem;

  // Resource keys are stored XOR-encoded.
  private static final String[] labels = {
      decode(""),
      decode(""),
      decode(""),
      decode("")
  };

  /**
   * XORs each character with a key chosen by its position modulo 5 and interns the result;
   * applying it twice returns the input.
   */
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 100;
          break;
        case 1:
          key = 87;
          break;
        case 2:
          key = 43;
          break;
        case 3:
          key = 35;
          break;
        default:
          key = 86;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
