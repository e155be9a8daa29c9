/*
 * Asks the owning date filter dialog to update the states of its fields whenever the custom-range
 * control fires an action.
 */
package com.miroria.app.query;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CustomRangeListener implements ActionListener {
  final DateFilterDialog dialog;

  CustomRangeListener(DateFilterDialog dateFilterDialog) {
    dialog = dateFilterDialog;
  }

  public void actionPerformed(ActionEvent evt) {
    dialog.updateFieldStates();
  }
}
