/*
 * Verifies the value field: focus leaves only if getDoubleValue succeeds, any exception keeps
 * focus in the field, and a valid number is committed to the panel.
 */
package com.miroria.app.query;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

class NumericFieldVerifier extends InputVerifier {
  final QueryItem item;
  final NumericConditionPanel panel;

  NumericFieldVerifier(NumericConditionPanel conditionPanel, QueryItem queryItem) {
    panel = conditionPanel;
    item = queryItem;
  }

  public boolean verify(JComponent component) {

    try {
      panel.valueField.getDoubleValue();
    } catch (Exception e) {
      return false;
    }
    panel.commit();
    return true;
  }
}
