/*
 * Action listener that empties the text field of the ConditionLink it was built with whenever an
 * action fires.
 */
package com.miroria.app.query;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClearTextListener implements ActionListener {

  @Override
  public void actionPerformed(ActionEvent actionEvent) {
    link.textField.setText("");
  }

  ClearTextListener(ConditionLink link) {
    this.link = link;
  }

  final ConditionLink link;

}
