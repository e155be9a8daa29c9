/*
 * Forwards the dialog's execute action to DateFilterDialog.updateFieldStates, so the dialog's
 * field states are recalculated when the action fires.
 */
package com.miroria.app.query;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExecuteActionListener implements ActionListener {
  final DateFilterDialog dialog;

  ExecuteActionListener(DateFilterDialog dialog) {
    this.dialog = dialog;
  }

  public void actionPerformed(ActionEvent evt) {
    dialog.updateFieldStates();
  }
}
