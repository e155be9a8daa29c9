/*
 * Action listener that passes the panel's check box selection to enableCondition, so each click
 * turns the condition on or off to match the box.
 */
package com.miroria.app.query;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EnableOnSelectListener implements ActionListener {

  @Override
  public void actionPerformed(ActionEvent actionEvent) {
    panel.enableCondition(panel.checkBox.isSelected());
  }

  EnableOnSelectListener(ConditionPanel panel, QueryItem queryItem) {
    this.panel = panel;
    this.queryItem = queryItem;
  }

  final ConditionPanel panel;
  final QueryItem queryItem;
}
