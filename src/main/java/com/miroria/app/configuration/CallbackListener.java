/*
 * Forwards each action event to the dialog's applyChanges, without disposing the dialog.
 */
package com.miroria.app.configuration;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CallbackListener implements ActionListener
{
  CallbackListener(ConfigDialog dialog)
  { this.dialog = dialog; }

  public void actionPerformed(ActionEvent ev)
  { dialog.applyChanges();
  }

  final ConfigDialog dialog;
}
