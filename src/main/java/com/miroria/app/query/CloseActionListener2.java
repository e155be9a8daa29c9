package com.miroria.app.query;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CloseActionListener2 implements ActionListener {
  final DateFilterDialog dialog;

  CloseActionListener2(DateFilterDialog dateFilterDialog) {
    dialog = dateFilterDialog;
  }

  public void actionPerformed(ActionEvent evt) {
    dialog.updateFieldStates();
  }
}
