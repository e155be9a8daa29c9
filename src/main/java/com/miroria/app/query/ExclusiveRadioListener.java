/*
 * Keeps a RadioConditionItem's or and and buttons mutually exclusive and records the choice in the
 * query model: or sets operator 2, and sets operator 1.
 */
package com.miroria.app.query;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExclusiveRadioListener implements ActionListener {

  @Override
  public void actionPerformed(ActionEvent actionEvent) {
    // The or button is checked first, so if both are selected it wins and the and button is
    // cleared. If neither is selected, nothing changes.
    if (radioItem.orButton.isSelected()) {
      radioItem.queryItem.model.setOperator(radioItem.conditionValue, 2);
      radioItem.andButton.setSelected(false);
      return;
    }
    else if (radioItem.andButton.isSelected()) {
      radioItem.queryItem.model.setOperator(radioItem.conditionValue, 1);
      radioItem.orButton.setSelected(false);
    }
  }

  ExclusiveRadioListener(RadioConditionItem radioItem, QueryItem queryItem) {
    this.radioItem = radioItem;
    this.queryItem = queryItem;
  }

  final RadioConditionItem radioItem;
  final QueryItem queryItem;

}
